package net.jalvoto.perplayerquests;

import host.console.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the mod from the start, as its users do: the stand-in server console with a fresh world and
 * the sample quest book (stubs/host/console/sample-quests.json).
 */
abstract class ConsoleTest {
    static final Path BOOK = Path.of("stubs/host/console/sample-quests.json");

    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() throws Exception {
        host = new Host(world, BOOK, null);
        host.start();
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
    }

    /** Runs console lines and returns what they printed. */
    List<String> run(String... lines) throws Exception {
        int from = host.output().size();
        for (String line : lines) host.run(line);
        return new ArrayList<>(host.output().subList(from, host.output().size()));
    }

    /** The one line a verb such as {@code quest <id>} printed last. */
    String last(String... lines) throws Exception {
        List<String> out = run(lines);
        return out.get(out.size() - 1);
    }

    /** Stops the server and starts it again on the same world. */
    void restart() throws Exception {
        host.stop();
        host = new Host(world, BOOK, null);
        host.start();
    }
}
