/*
 * Runs a single table from typed lines, acting for one player at a time. Each line is split into a
 * command word and an optional argument, and the command is sent to the table or the mod. An empty
 * result then prints that player's view, and any other result prints as an error. The current name
 * and its UUID carry over between lines, so every later command acts for whoever "as" last chose.
 */
import fr.rallenix.core.BotDifficulty;
import fr.rallenix.core.TableAppearance;
import fr.rallenix.core.TableGame;
import fr.rallenix.minecraft.RalleNix;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Plays the host's part: starts RalleNix on a world folder, places one table and reads a player's
 * clicks from standard input, one per line:
 *   as NAME | game ID | join | leave | bot add | bot remove | level easy|standard|hard
 *   | look CODE | start | tick N | history [PAGE] | quit | ACTION [TARGET] (sent with the view's revision)
 * After each it prints the table as the current player sees it, or the error key.
 */
public final class TableExample {
    public static void main(String[] args) throws Exception {
        // The world folder is the first program argument if one is given; otherwise a fresh
        // temporary directory is used.
        Path world = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("rallenix-world");
        var mod = new RalleNix(world);
        TableGame table = mod.table().place(0L);
        String name = "Ann";
        // Starts as Ann; id gives a name the same UUID on every run.
        UUID player = id(name);
        var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // A blank line trims to "", which splits into one empty word, so the isEmpty check
            // below skips it.
            String[] words = line.trim().split("\\s+");
            String command = words[0], argument = words.length > 1 ? words[1] : "";
            if (command.isEmpty()) continue;
            if (command.equals("quit")) break;
            String result = switch (command) {
                // Switching players changes nothing on the table; yielding "" reprints the view
                // for the new player.
                case "as" -> { name = argument; player = id(name); yield ""; }
                case "game" -> table.selectGame(argument);
                case "join" -> table.join(player, name);
                case "leave" -> table.leave(player);
                // Any argument but "remove", including none, adds a bot.
                case "bot" -> argument.equals("remove") ? table.removeBot() : table.addBot();
                // An unknown level name makes valueOf throw, which ends main; a non-numeric number
                // for look, tick, history or an action throws in the same way.
                case "level" -> { table.setBotDifficulty(BotDifficulty.valueOf(argument.toUpperCase(Locale.ROOT))); yield ""; }
                case "look" -> table.setAppearance(player, TableAppearance.decode(Integer.parseInt(argument)));
                case "start" -> table.start();
                case "tick" -> {
                    // With no argument this runs one server tick; "tick 3" runs three.
                    for (int i = 0; i < (argument.isEmpty() ? 1 : Integer.parseInt(argument)); i++) mod.serverTick();
                    yield "";
                }
                case "history" -> {
                    // The page argument counts from 0 and is printed from 1, so "history 1" shows
                    // "page 2/N".
                    var page = mod.history(player, -1, argument.isEmpty() ? 0 : Integer.parseInt(argument));
                    System.out.printf("history of %s: %d played, %d won, %d lost, %d drawn, page %d/%d%n", page.name(),
                            page.played(), page.wins(), page.losses(), page.draws(), page.page() + 1, page.pages());
                    page.matches().forEach(match -> System.out.println("  " + match.game() + " "
                            + match.players().stream().map(seat -> seat.name()).toList()));
                    yield "";
                }
                // Any other word is sent as an action, with target -1 when no number follows. The
                // revision is read from a fresh view just before, so act is checked against the
                // current one.
                default -> table.act(player, command, argument.isEmpty() ? -1 : Integer.parseInt(argument),
                        table.view(player).revision());
            };
            if (result.isEmpty()) print(table, player, name);
            else System.out.println("error: " + result);
        }
    }

    /**
     * nameUUIDFromBytes gives a name-based UUID, so equal names always map to the same player.
     */
    private static UUID id(String name) { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }

    private static void print(TableGame table, UUID player, String name) {
        var view = table.view(player);
        System.out.printf("%s | %s | %s | turn %d | you (%s) seat %d | event %s%n", view.gameId(), view.phase(),
                "revision " + view.revision(), view.turn(), name, view.yourSeat(), table.event());
        for (int i = 0; i < view.seats().size(); i++) {
            var seat = view.seats().get(i);
            // A seat with a null id is shown as "(empty)"; the bot tag appears only on automated
            // seats.
            System.out.printf("  seat %d: %s%s count %d%n", i, seat.id() == null ? "(empty)" : seat.name(),
                    seat.automated() ? " [bot " + seat.botDifficulty().name().toLowerCase(Locale.ROOT) + "]" : "", seat.count());
        }
        if (!view.hand().isEmpty()) System.out.println("  hand: " + view.hand());
        if (view.deckCount() > 0) System.out.println("  cards in deck: " + view.deckCount());
        // Every piece on the table, one line per kind: id:card, and the click it takes where it has one.
        view.pieces().stream().collect(Collectors.groupingBy(TableGame.Piece::kind, LinkedHashMap::new, Collectors.mapping(piece ->
                piece.id() + ":" + piece.card() + (piece.action().isEmpty() ? "" : " " + piece.action()), Collectors.joining(", "))))
                .forEach((kind, pieces) -> System.out.println("  " + kind + ": " + pieces));
        if (!view.moves().isEmpty()) System.out.println("  moves: " + view.moves().stream().map(move -> move.type() + " " + move.target()).toList());
        System.out.println("  buttons: " + view.buttons() + (view.hintKey().isEmpty() ? "" : " | hint " + view.hintKey()));
        // A negative winner seat is printed as a draw.
        if (view.phase() == TableGame.Phase.FINISHED) System.out.println("  winner: " + (view.winner() < 0 ? "none (draw)" : "seat " + view.winner()));
    }
}
