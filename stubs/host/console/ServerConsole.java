// Stand-in for a game server's console (the start of this host): boots the mod, starts the server
// with a world folder and a quest book, then runs one line of standard input at a time until
// "stop" or the end of input.
package host.console;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class ServerConsole {
    private ServerConsole() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: ServerConsole <world folder> <quest book .json>");
            System.exit(2);
        }
        Host host = new Host(Path.of(args[0]), Path.of(args[1]), System.out);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; host.isRunning() && (line = in.readLine()) != null; ) {
            host.run(line);
        }
        host.stop();
    }
}
