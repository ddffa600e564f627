// Stand-in for the Hierarchy game framework, written for this project: not the real one.
package fi.zem.aiarch.game.hierarchy;

import java.util.Objects;

public class Move {
    private final MoveType type;
    private final Side player;
    private final Coord from, to;
    private final Piece target;

    Move(MoveType type, Side player, Coord from, Coord to, Piece target) {
        this.type = type;
        this.player = player;
        this.from = from;
        this.to = to;
        this.target = target;
    }

    public MoveType getType() {
        return type;
    }

    public Side getPlayer() {
        return player;
    }

    public Coord getFrom() {
        return from;
    }

    public Coord getTo() {
        return to;
    }

    public Piece getTarget() {
        return target;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Move)) return false;
        Move m = (Move) o;
        return m.type == type && m.player == player && Objects.equals(m.from, from) && Objects.equals(m.to, to);
    }

    public int hashCode() {
        return Objects.hash(type, player, from, to);
    }

    public String toString() {
        return player + " " + type + (from == null ? "" : " " + from + "->" + to);
    }
}
