// Stand-in for the game host (NeoForge booting the mod, a server with a world and a client that
// plays on it), driven one console line at a time. Boots the mod as NeoForge would, loads the quest
// book, and offers the verbs of a server console and of the local client.
package host.console;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.ui.misc.AbstractThreePanelScreen;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.TaskButton;
import dev.ftb.mods.ftbquests.net.ClaimRewardMessage;
import dev.ftb.mods.ftbquests.net.FTBQuestsNetHandler;
import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class Host {
    private static IEventBus gameBus;

    private final Path world;
    private final Path questBook;
    private final PrintStream echo;
    private final List<String> output = new ArrayList<>();
    private MinecraftServer server;
    private ServerQuestFile file;
    private boolean running;

    public Host(Path world, Path questBook, PrintStream echo) {
        this.world = world;
        this.questBook = questBook;
        this.echo = echo;
    }

    /** Every line printed so far: messages with their receiver's name, and the verbs' answers. */
    public List<String> output() {
        return output;
    }

    private void print(String line) {
        output.add(line);
        if (echo != null) echo.println(line);
    }

    // ---- boot, start and stop ----

    /**
     * Boots the mods once per process as NeoForge would: each @Mod class is constructed with a mod
     * bus, each @EventBusSubscriber class registered on the game bus, then SETUP fires.
     */
    private static synchronized void boot() throws Exception {
        if (gameBus != null) return;
        // The event bus logs through log4j's API; with no log4j backend here, its simple logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        gameBus = BusBuilder.builder().build();
        FTBQuestsNetHandler.init();
        for (String name : scan(Mod.class)) {
            // Only a public constructor taking exactly one IEventBus is looked up, so a @Mod class
            // whose constructor also takes a ModContainer or Dist fails here with
            // NoSuchMethodException, while NeoForge would accept it. Each mod gets its own new
            // bus, which nothing later posts to.
            Constructor<?> constructor = Class.forName(name).getConstructor(IEventBus.class);
            constructor.newInstance(BusBuilder.builder().build());
        }
        // Every subscriber goes to the game bus, whatever bus or dist its annotation names, unlike
        // NeoForge, which registers it by both.
        for (String name : scan(EventBusSubscriber.class)) gameBus.register(Class.forName(name));
        LifecycleEvent.SETUP.invoker().run();
    }

    /** The classes on the class path's folders carrying an annotation, read without loading them. */
    private static List<String> scan(Class<?> annotation) throws IOException {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            // Jar files on the class path are skipped, so annotated classes inside jars are never
            // found, whereas NeoForge scans mod jars as well.
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path path : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    ClassReader reader = new ClassReader(Files.readAllBytes(path));
                    reader.accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                            if (desc.equals(descriptor)) found.add(reader.getClassName().replace('/', '.'));
                            return null;
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        }
        return found;
    }

    /** Starts the server: teams, the quest book (the world's saved copy, else the given one), team data. */
    public void start() throws Exception {
        boot();
        Files.createDirectories(world);
        server = new MinecraftServer(world, (receiver, message) -> print("[" + receiver + "] " + message.getString()));
        Minecraft.getInstance().setSingleplayerServer(server);
        TeamManagerImpl.INSTANCE = new TeamManagerImpl(server);
        TeamManagerImpl.INSTANCE.load();
        file = new ServerQuestFile(server);
        ServerQuestFile.INSTANCE = file;
        Path saved = savedBook();
        file.readQuestBook(Files.exists(saved) ? NbtIo.read(saved) : readJsonBook(questBook));
        file.loadTeamData();
        gameBus.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // Only SERVER_STARTED fires here. Architectury's SERVER_STARTING, which a real server
        // fires before it, does not run.
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(server);
        running = true;
        print("Server started: " + file.getChapters().size() + " chapter(s)");
    }

    /** Stops the server, saving team data, teams and the quest book into the world folder. */
    public void stop() throws IOException {
        if (!running) return;
        running = false;
        // Only SERVER_STOPPING fires. The SERVER_STOPPED event that follows it on a real server
        // never runs here.
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
        file.saveTeamData();
        TeamManagerImpl.INSTANCE.save();
        saveBook();
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().setScreen(null);
        ClientQuestFile.INSTANCE = null;
        print("Server stopped");
    }

    public boolean isRunning() {
        return running;
    }

    private Path savedBook() {
        return server.getWorldPath(LevelResource.ROOT).resolve("ftbquests/quests.nbt");
    }

    private void saveBook() throws IOException {
        Files.createDirectories(savedBook().getParent());
        NbtIo.write(file.writeQuestBook(), savedBook());
    }

    /** A quest book in JSON: chapters, quests, tasks and rewards, each object's keys as its tag. */
    static CompoundTag readJsonBook(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return (CompoundTag) toTag(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    private static Tag toTag(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isBoolean()) {
                    tag.putBoolean(e.getKey(), e.getValue().getAsBoolean());
                } else {
                    tag.put(e.getKey(), toTag(e.getValue()));
                }
            }
            return tag;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            json.getAsJsonArray().forEach(e -> list.add(toTag(e)));
            return list;
        }
        // Every JSON number becomes a long tag, while FTB Quests itself reads its book from SNBT
        // files that keep each number's own type.
        if (json.getAsJsonPrimitive().isNumber()) return LongTag.valueOf(json.getAsLong());
        return StringTag.valueOf(json.getAsString());
    }

    // ---- the console ----

    /** Runs one console line; a server tick follows it. */
    public void run(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) return;
        try {
            dispatch(line.trim(), w);
        } catch (IllegalArgumentException e) {
            print("Error: " + e.getMessage());
        }
        // One tick per console line rather than on a clock as on a real server. A line that throws
        // anything other than IllegalArgumentException leaves run before this tick.
        if (running) tick();
    }

    private void dispatch(String line, String[] w) throws Exception {
        switch (w[0]) {
            case "stop" -> stop();
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "leave" -> leave(player(w[1]));
            case "party" -> TeamManagerImpl.INSTANCE.joinParty(player(w[1]), player(w[2]));
            case "disband" -> disband(player(w[1]));
            case "as" -> as(player(w[1]), line.substring(line.indexOf(w[1]) + w[1].length()).trim());
            case "client" -> client(player(w[1]));
            case "tooltip" -> tooltip(object(w[1]));
            case "quest" -> quest(object(w[1]));
            case "menu" -> menu(object(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0);
            case "picker" -> {
                print("picker: " + picker().getTitle().getString());
                for (Widget row : picker().getMainPanel().widgets) print("row: " + ((Button) row).getTitle().getString());
            }
            case "search" -> pickerBox(picker().getTopPanel()).setText(w.length > 1 ? line.substring(7).trim() : "");
            case "row" -> row(Integer.parseInt(w[1]), w[2].equals("right") ? MouseButton.RIGHT : MouseButton.LEFT);
            case "type" -> {
                TextBox box = pickerBox(picker().getBottomPanel());
                box.setText(w.length > 1 ? line.substring(5).trim() : "");
                box.pressEnter();
            }
            case "edit" -> edit(object(w[1]), w[2], w[3]);
            default -> {
                if (w[0].startsWith("/")) {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                } else {
                    print("Unknown verb: " + w[0]);
                }
            }
        }
    }

    /** Team data changes go to the client, and the client follows its player to a new team. */
    private void tick() {
        file.tick();
        Minecraft mc = Minecraft.getInstance();
        ClientQuestFile client = ClientQuestFile.INSTANCE;
        if (mc.player == null || client == null) return;
        TeamData team = file.getTeamData(player(mc.player.getGameProfile().getName())).orElseThrow();
        if (!team.getTeamId().equals(client.selfTeamData.getTeamId())) syncClient(team);
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No such player online: " + name);
        return p;
    }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, new GameProfile(id, name), op ? 4 : 0);
        server.getPlayerList().add(p);
        TeamManagerImpl.INSTANCE.playerLoggedIn(p);
        // Unlike on a real server, the first player to join while no local client is set becomes
        // the local client.
        if (Minecraft.getInstance().player == null) client(p);
        print(name + " joined the game");
        PlayerEvent.PLAYER_JOIN.invoker().join(p);
    }

    private void leave(ServerPlayer p) {
        // No quit event fires on leaving, though join runs PLAYER_JOIN, whereas a real server runs
        // Architectury's PLAYER_QUIT on logout.
        server.getPlayerList().remove(p);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(p.getUUID())) {
            mc.player = null;
            mc.setScreen(null);
            ClientQuestFile.INSTANCE = null;
        }
        TeamManagerImpl.INSTANCE.syncToClient();
        print(p + " left the game");
    }

    private void disband(ServerPlayer owner) {
        if (!(TeamManagerImpl.INSTANCE.getTeamForPlayerID(owner.getUUID()).orElse(null) instanceof PartyTeam party)) {
            throw new IllegalArgumentException(owner + " is in no party");
        }
        TeamManagerImpl.INSTANCE.deleteTeam(party);
        print("Party of " + owner + " disbanded");
    }

    private void as(ServerPlayer p, String rest) {
        String[] w = rest.split("\\s+");
        if (rest.startsWith("/")) {
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), rest);
        } else if (w[0].equals("submit")) {
            NetworkManager.sendToServer(p, new SubmitTaskMessage(id(w[1])));
        } else if (w[0].equals("claim")) {
            NetworkManager.sendToServer(p, new ClaimRewardMessage(id(w[1])));
        } else {
            throw new IllegalArgumentException("as <player> /command | submit <task> | claim <reward>");
        }
    }

    /** Makes {@code p} the local client, which gets the quest book, its team's data and the teams. */
    private void client(ServerPlayer p) {
        Minecraft.getInstance().player = new LocalPlayer(p.getGameProfile(), p.getPermissionLevel());
        syncClient(file.getTeamData(p).orElseThrow());
        TeamManagerImpl.INSTANCE.syncToClient();
        print("Client: " + p);
    }

    /** The client gets the book and its team's data anew; a screen showing the old book closes. */
    private void syncClient(TeamData team) {
        ClientQuestFile.sync(file, team);
        Minecraft.getInstance().setScreen(null);
    }

    // ---- the client's view ----

    private static long id(String hex) {
        return QuestObjectBase.parseHexId(hex).orElseThrow(() -> new IllegalArgumentException("Not a hex id: " + hex));
    }

    private QuestObjectBase object(String hex) {
        if (ClientQuestFile.INSTANCE == null) throw new IllegalArgumentException("No client");
        QuestObjectBase object = ClientQuestFile.INSTANCE.getBase(id(hex));
        if (object == null) throw new IllegalArgumentException("No such object: " + hex);
        return object;
    }

    /** The open quest screen, opened if another screen or none is open. */
    private QuestScreen questScreen() {
        if (!(Minecraft.getInstance().screen instanceof QuestScreen)) new QuestScreen(ClientQuestFile.INSTANCE).openGui();
        return (QuestScreen) Minecraft.getInstance().screen;
    }

    private void tooltip(QuestObjectBase object) {
        TooltipList list = new TooltipList();
        for (Widget w : questScreen().widgets) {
            if (w instanceof QuestButton b && b.getQuest() == object || w instanceof TaskButton t && t.getTask() == object) {
                w.addMouseOverText(list);
            }
        }
        for (Component line : list.getLines()) print("tooltip: " + line.getString());
    }

    private void quest(QuestObjectBase object) {
        if (!(object instanceof Quest quest)) throw new IllegalArgumentException("Not a quest: " + object);
        TeamData data = ClientQuestFile.INSTANCE.selfTeamData;
        long progress = 0L;
        long max = 0L;
        for (Task task : quest.getTasks()) {
            progress += data.getProgress(task);
            max += task.getMaxProgress();
        }
        boolean canStart = data.canStartTasks(quest);
        Component reason = canStart ? null : data.getCannotStartReason(quest);
        print("quest " + quest + ": visible=" + quest.isVisible(data) + " canStart=" + canStart
                + " reason=" + (reason == null ? "-" : reason.getString()) + " progress=" + progress + "/" + max
                + " started=" + data.isStarted(quest) + " completed=" + data.isCompleted(quest)
                + " completions=" + data.getCompletionCount(quest) + " cooldown=" + data.getMilliSecondsUntilRepeatable(quest) / 1000L + "s");
    }

    private void menu(QuestObjectBase object, int click) {
        List<ContextMenuItem> menu = questScreen().openContextMenu(object);
        if (click > 0) {
            if (click > menu.size()) throw new IllegalArgumentException("No entry " + click);
            menu.get(click - 1).onClicked(null);
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            print("menu " + (i + 1) + ": " + (menu.get(i) == ContextMenuItem.SEPARATOR ? "---" : menu.get(i).getTitle().getString()));
        }
    }

    /** The open picker. */
    private AbstractThreePanelScreen<?> picker() {
        if (!(Minecraft.getInstance().screen instanceof AbstractThreePanelScreen<?> picker)) {
            throw new IllegalArgumentException("No picker open");
        }
        return picker;
    }

    private TextBox pickerBox(Panel panel) {
        return (TextBox) panel.widgets.stream().filter(w -> w instanceof TextBox).findFirst().orElseThrow();
    }

    private void row(int n, MouseButton button) {
        List<Widget> rows = picker().getMainPanel().widgets;
        if (n < 1 || n > rows.size()) throw new IllegalArgumentException("No row " + n);
        ((Button) rows.get(n - 1)).onClicked(button);
    }

    /**
     * Sets a config value through the object's fillConfigGroup in the client's editor, sends the
     * object to the server as the editor does, saves the quest book and sends it back to the client.
     */
    private void edit(QuestObjectBase object, String path, String value) throws IOException {
        if (!ClientQuestFile.INSTANCE.canEdit()) throw new IllegalArgumentException("Not in edit mode");
        String[] keys = path.split("/", 2);
        ConfigGroup config = new ConfigGroup("root");
        object.fillConfigGroup(config);
        ConfigGroup group = config.getSubgroup(keys[0]);
        ConfigValue<?> entry = group == null || keys.length < 2 ? null : group.getValue(keys[1]);
        if (entry == null) throw new IllegalArgumentException("No config value " + path);
        if (!entry.setValueFromString(value)) throw new IllegalArgumentException("Bad value for " + path + ": " + value);
        QuestObjectBase onServer = file.getBase(object.id);
        copy(object, onServer);
        saveBook();
        copy(onServer, object);
        print("Edited " + object + ": " + path + " = " + value);
    }

    private static void copy(QuestObjectBase from, QuestObjectBase to) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        from.writeNetData(buf);
        to.readNetData(new RegistryFriendlyByteBuf(buf.toByteArray()));
    }
}
