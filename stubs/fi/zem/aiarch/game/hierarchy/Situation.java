// Stand-in for the Hierarchy game framework, written for this project: not the real one.
package fi.zem.aiarch.game.hierarchy;

import java.util.ArrayList;
import java.util.List;

public class Situation {
    private static final int DRAW_MOVES = 40;
    private final Board board;
    private Side turn;
    private int moves;
    private int movesUntilDraw = DRAW_MOVES;
    private Move previousMove;
    private Side winner = Side.NONE;
    private Coord[] attacker = new Coord[2], target = new Coord[2], exhausted = new Coord[2];

    public Situation(Board board, Side turn) {
        this.board = board;
        this.turn = turn;
    }

    private Situation(Situation s) {
        board = new Board(s.board);
        turn = s.turn;
        moves = s.moves;
        movesUntilDraw = s.movesUntilDraw;
        winner = s.winner;
        attacker = s.attacker.clone();
        target = s.target.clone();
        exhausted = s.exhausted.clone();
    }

    private static Side other(Side side) {
        return side == Side.BLUE ? Side.RED : Side.BLUE;
    }

    public Board getBoard() {
        return board;
    }

    public Side getTurn() {
        return turn;
    }

    public int getMoves() {
        return moves;
    }

    public int getMovesUntilDraw() {
        return movesUntilDraw;
    }

    public Move getPreviousMove() {
        return previousMove;
    }

    public Side getWinner() {
        return winner;
    }

    public boolean isFinished() {
        return winner != Side.NONE || movesUntilDraw <= 0;
    }

    public Coord getAttacker(Side side) {
        return attacker[side.ordinal()];
    }

    public Coord getTarget(Side side) {
        return target[side.ordinal()];
    }

    public Coord getExhausted(Side side) {
        return exhausted[side.ordinal()];
    }

    public Move makeMove(int x1, int y1, int x2, int y2) {
        Coord to = new Coord(x2, y2);
        Piece piece = board.get(x2, y2);
        MoveType type = MoveType.MOVE;
        if (to.equals(getTarget(turn))) {
            type = MoveType.DESTROY;
        } else if (piece != null && piece.getSide() != turn) {
            type = MoveType.ATTACK;
        }
        return new Move(type, turn, new Coord(x1, y1), to, type == MoveType.MOVE ? null : piece);
    }

    public Move makePass() {
        return new Move(MoveType.PASS, turn, null, null, null);
    }

    public boolean check(Move move) {
        return move != null && legal().contains(move);
    }

    public List<Move> legal() {
        List<Move> list = new ArrayList<Move>();
        if (isFinished()) return list;
        int side = turn.ordinal();
        Iterable<Board.Square> own = board.pieces(turn), enemies = board.pieces(other(turn));
        for (Board.Square square : own) {
            Coord from = new Coord(square.getX(), square.getY());
            if (from.equals(target[1 - side])) continue;
            int range = square.getPiece().getValue() == 1 && square.getOwner() == turn ? 2 : square.getPiece().getValue();
            for (int[] d : Board.DIRECTIONS) {
                for (int step = 1; step <= range; step++) {
                    int x = from.getX() + d[0] * step, y = from.getY() + d[1] * step;
                    if (!Board.onBoard(x, y) || board.get(x, y) != null) break;
                    list.add(new Move(MoveType.MOVE, turn, from, new Coord(x, y), null));
                }
            }
        }
        if (attacker[side] != null) {
            Coord to = target[side];
            list.add(new Move(MoveType.DESTROY, turn, attacker[side], to, board.get(to.getX(), to.getY())));
        } else {
            for (Board.Square square : own) {
                Coord from = new Coord(square.getX(), square.getY());
                int firepower = board.firepower(turn, from.getX(), from.getY());
                if (square.getOwner() == turn || from.equals(exhausted[side]) || firepower <= 0) continue;
                int[][] distance = board.distances(from.getX(), from.getY());
                for (Board.Square enemy : enemies) {
                    if (distance[enemy.getX()][enemy.getY()] <= firepower) {
                        list.add(new Move(MoveType.ATTACK, turn, from, new Coord(enemy.getX(), enemy.getY()), enemy.getPiece()));
                    }
                }
            }
        }
        if (list.isEmpty()) list.add(makePass());
        return list;
    }

    public Situation copyApply(Move move) {
        Situation next = new Situation(this);
        int side = turn.ordinal();
        Coord from = move.getFrom(), to = move.getTo();
        if (move.getType() == MoveType.MOVE) {
            next.board.set(to.getX(), to.getY(), board.get(from.getX(), from.getY()));
            next.board.set(from.getX(), from.getY(), null);
        } else if (move.getType() == MoveType.ATTACK) {
            next.attacker[side] = from;
            next.target[side] = to;
        }
        if (move.getType() == MoveType.DESTROY) {
            if (board.get(to.getX(), to.getY()).getValue() == 6) next.winner = turn;
            next.board.set(to.getX(), to.getY(), null);
            next.attacker[side] = next.target[side] = null;
            next.exhausted[side] = from;
            next.movesUntilDraw = DRAW_MOVES;
        } else {
            next.exhausted[side] = null;
            next.movesUntilDraw--;
        }
        for (int i = 0; i < 2; i++) {
            if (next.attacker[i] != null && !next.holds(i)) {
                next.attacker[i] = next.target[i] = null;
            }
        }
        next.moves++;
        next.previousMove = move;
        next.turn = other(turn);
        return next;
    }

    private boolean holds(int side) {
        Coord a = attacker[side], t = target[side];
        if (board.get(a.getX(), a.getY()) == null || board.get(t.getX(), t.getY()) == null) return false;
        Side owner = board.get(a.getX(), a.getY()).getSide();
        return board.distances(a.getX(), a.getY())[t.getX()][t.getY()] <= board.firepower(owner, a.getX(), a.getY());
    }
}
