/*
 * Keeps a list of finished matches with no repeated match id, in the order they were added, builds
 * paged per-player statistics from it, and reads and writes it in a binary format. Matches enter
 * through add, either from finished, which converts a finished table view, or from load. page
 * derives everything from that one list on each call and caches nothing. save writes the same
 * fields in the same order that load reads them, so the two must change together.
 */
package fr.rallenix.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class MatchHistory {

  public record Player(UUID id, String name, boolean bot) {}
  /**
   * winner is null for a draw; players holds only seats that had an id.
   */
  public record Match(UUID id, long ended, String game, List<Player> players, UUID winner) {}
  public record Rival(String name, int meetings, int wins, int losses, int draws) {}
  /**
   * subject indexes the list of distinct human players, page is zero-based, and each list holds at
   * most two entries for that page.
   */
  public record Page(int subject, int subjects, String name, int played,
      int wins, int losses, int draws, int page, int pages, int rivalCount,
      List<Match> matches, List<Rival> rivals) {}

  // "MBH1"
  private static final int MAGIC = 0x4D424831;
  private final List<Match> matches = new ArrayList<>();
  /**
   * Ids of the matches already in the list; add checks here so a repeated match id is ignored.
   */
  private final Set<UUID> ids = new HashSet<>();

  /**
   * Returns false and leaves the list unchanged when a match with this id was already added.
   */
  public boolean add(Match match) {
    if (!ids.add(match.id())) return false;
    matches.add(match);
    return true;
  }

  /**
   * Returns null when there is no id or the game has not finished. Seats with a null id are left
   * out, and a negative winner index becomes a null winner, which page counts as a draw.
   */
  public static Match finished(UUID id, TableGame.View view, long ended) {
    if (id == null || view.phase() != TableGame.Phase.FINISHED) return null;
    var players = view.seats().stream()
        .filter(seat -> seat.id() != null)
        .map(seat -> new Player(seat.id(), seat.name(), seat.automated()))
        .toList();
    var winner = view.winner() < 0 ? null : view.seats().get(view.winner()).id();
    return new Match(id, ended, view.gameId(), players, winner);
  }

  public Page page(UUID viewer, int subject, int requestedPage) {
    // Distinct non-bot players in order of first appearance; a later put for the same id keeps
    // that position but replaces the record, so the latest name seen is shown.
    var people = new LinkedHashMap<UUID, Player>();
    for (var match : matches)
      for (var player : match.players())
        if (!player.bot()) people.put(player.id(), player);
    var names = new ArrayList<>(people.values());
    if (names.isEmpty()) {
      return new Page(0, 0, "", 0, 0, 0, 0, 0, 1, 0,
          List.of(), List.of());
    }
    // A negative subject selects the viewer, or index 0 if the viewer never held a non-bot seat.
    if (subject < 0) {
      subject = 0;
      for (int i = 0; i < names.size(); i++)
        if (names.get(i).id().equals(viewer)) subject = i;
    }
    // Wraps larger indexes so paging past the end cycles: with three players, subject 4 selects
    // index 1.
    subject = Math.floorMod(subject, names.size());
    var selected = names.get(subject);
    var own = new ArrayList<Match>();
    var opponents = new LinkedHashMap<UUID, int[]>();
    var rivalNames = new HashMap<UUID, String>();
    int wins = 0;
    int draws = 0;
    for (var match : matches) {
      if (match.players().stream().noneMatch(player -> player.id().equals(selected.id())))
        continue;
      own.add(match);
      if (selected.id().equals(match.winner())) wins++;
      if (match.winner() == null) draws++;
      for (var player : match.players()) {
        if (player.bot() || player.id().equals(selected.id())) continue;
        rivalNames.put(player.id(), player.name());
        // Per rival: meetings, subject wins, that rival's wins, draws; a match won by a third
        // player counts only as a meeting.
        var counts = opponents.computeIfAbsent(player.id(), id -> new int[4]);
        counts[0]++;
        if (selected.id().equals(match.winner())) counts[1]++;
        else if (player.id().equals(match.winner())) counts[2]++;
        if (match.winner() == null) counts[3]++;
      }
    }
    // Matches were scanned in the order they were added, so reversing puts the latest-added first.
    Collections.reverse(own);
    var rivals = new ArrayList<Rival>();
    opponents.forEach((id, counts) -> rivals.add(new Rival(rivalNames.get(id),
        counts[0], counts[1], counts[2], counts[3])));
    // Two entries per page, sized by the longer list: five matches and two rivals give (5 + 1) / 2
    // = 3 pages, with no rivals on the last page.
    int pages = Math.max(1, (Math.max(own.size(), rivals.size()) + 1) / 2);
    requestedPage = Math.max(0, Math.min(requestedPage, pages - 1));
    // Losses are derived as every played match that is neither a subject win nor a draw, including
    // those won by bots.
    return new Page(subject, names.size(), selected.name(),
        own.size(), wins, own.size() - wins - draws, draws, requestedPage, pages,
        rivals.size(), slice(own, requestedPage), slice(rivals, requestedPage));
  }

  /**
   * Clamps both ends, so a page past the end gives an empty list instead of an exception.
   */
  private static <T> List<T> slice(List<T> source, int page) {
    int first = Math.min(source.size(), page * 2);
    return List.copyOf(source.subList(first, Math.min(source.size(), first + 2)));
  }

  /**
   * A missing file yields an empty history. A wrong header, out-of-range count, bad UUID or
   * truncated stream ends in an IOException, and repeated match ids are dropped by add.
   */
  public static MatchHistory load(Path path) throws IOException {
    var history = new MatchHistory();
    if (!Files.exists(path)) return history;
    try (var in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
      if (in.readInt() != MAGIC) throw new IOException("Unknown RalleNix history format");
      int count = in.readInt();
      if (count < 0 || count > 10_000_000) throw new IOException("Invalid match count");
      for (int entry = 0; entry < count; entry++) {
        var id = UUID.fromString(in.readUTF());
        long ended = in.readLong();
        var game = in.readUTF();
        // An empty string means no winner, as save writes for a draw.
        var winner = in.readUTF();
        int size = in.readInt();
        if (size < 1 || size > 7) throw new IOException("Invalid participant count");
        var players = new ArrayList<Player>();
        for (int player = 0; player < size; player++)
          players.add(new Player(UUID.fromString(in.readUTF()), in.readUTF(), in.readBoolean()));
        history.add(new Match(id, ended, game, List.copyOf(players),
            winner.isEmpty() ? null : UUID.fromString(winner)));
      }
    } catch (IllegalArgumentException exception) {
      throw new IOException("Invalid RalleNix history", exception);
    }
    return history;
  }

  /**
   * Writes a sibling ".tmp" file first and replaces the target only after writing finishes, so a
   * failed write leaves the old file in place.
   */
  public void save(Path path) throws IOException {
    Files.createDirectories(path.getParent());
    var temp = path.resolveSibling(path.getFileName() + ".tmp");
    try (var out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
      out.writeInt(MAGIC);
      out.writeInt(matches.size());
      for (var match : matches) {
        out.writeUTF(match.id().toString());
        out.writeLong(match.ended());
        out.writeUTF(match.game());
        out.writeUTF(match.winner() == null ? "" : match.winner().toString());
        out.writeInt(match.players().size());
        for (var player : match.players()) {
          out.writeUTF(player.id().toString());
          out.writeUTF(player.name());
          out.writeBoolean(player.bot());
        }
      }
    }
    try {
      Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING,
          StandardCopyOption.ATOMIC_MOVE);
    } catch (AtomicMoveNotSupportedException exception) {
      Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
