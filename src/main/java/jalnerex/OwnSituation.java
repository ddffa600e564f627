/*
 * Copies a game Situation into a compact integer grid, plus both sides' attacker, target and
 * exhausted coordinates and the side in turn, so that two states can be compared and hashed.
 * encode fills these fields from a Situation, and hashCode and equals then read only them. The
 * static width, height, side1 and side2 must be set before any instance is created, because the
 * board array is sized from width and height when the object is built.
 */
package jalnerex;

import fi.zem.aiarch.game.hierarchy.Board;
import fi.zem.aiarch.game.hierarchy.Coord;
import fi.zem.aiarch.game.hierarchy.Piece;
import fi.zem.aiarch.game.hierarchy.Side;
import fi.zem.aiarch.game.hierarchy.Situation;

public class OwnSituation {
    /**
     * Sized once, at construction, from the static dimensions; changing width or height afterwards
     * does not resize existing instances.
     */
    public int board[][] = new int[width][height];
    public Coord attacker1;
    public Coord target1;
    public Coord attacker2;
    public Coord target2;
    public Coord exhausted1;
    public Coord exhausted2;
    /**
     * Pieces of side1 are stored as positive values and those of side2 as negative, and hashCode
     * doubles the sum when side1 is in turn.
     */
    public static Side side1;
    public static Side side2;

    public static int width;
    public static int height;

    public Side inTurn;

    public int getHighestTarget(Side side) {
        return 0;
    }

    public int hashCode() {
        int sum = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // Each cell is weighted by its position, so the same piece in different cells adds
                // different amounts; for example, value 3 at (1,2) adds 3*2*3*3 = 54.
                sum += board[i][j] * (i + 1) * (j + 1) * (i + 2);
            }
        }

        if (attacker1 != null) {
            // The attacker and target coordinates use different offsets for each side, so the two
            // sides' pairs add different amounts.
            sum += (attacker1.getX() + 1) * (attacker1.getY() + 1) + (target1.getX() + 2) * (target1.getY() + 4);
        }
        if (attacker2 != null) {
            sum += (attacker2.getX() + 2) * (attacker2.getY() + 1) + (target2.getX() + 10) * (target2.getY() + 3);

        }
        if (exhausted1 != null) {
            sum += (exhausted1.getX() + 1) * (exhausted1.getX() + 1) * (exhausted1.getY() + 1);
        }
        if (exhausted2 != null) {
            sum += (exhausted2.getX() + 1) * (exhausted2.getX() + 1) * (exhausted2.getY() + 1);
        }


        // Separates otherwise identical positions by whose turn it is, matching the inTurn check
        // in equals.
        if (inTurn == side1) sum *= 2;
        return sum;
    }

    public boolean equals(Object o) {
        OwnSituation s = (OwnSituation) o;
        // The turn is compared first, before the board loop.
        if (s.inTurn != inTurn) return false;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (s.board[i][j] != board[i][j]) return false;
            }
        }
        // Each coordinate field matches only if both are null or both are equal.
        if (target1 != null) {
            if (s.target1 == null) return false;
            if (!target1.equals(s.target1)) return false;
        } else {
            if (s.target1 != null) return false;
        }

        if (target2 != null) {
            if (s.target2 == null) return false;
            if (!target2.equals(s.target2)) return false;
        } else {
            if (s.target2 != null) return false;
        }

        if (attacker1 != null) {
            if (s.attacker1 == null) return false;
            if (!s.attacker1.equals(attacker1)) return false;
        } else {
            if (s.attacker1 != null) return false;
        }

        if (attacker2 != null) {
            if (s.attacker2 == null) return false;
            if (!s.attacker2.equals(attacker2)) return false;
        } else {
            if (s.attacker2 != null) return false;
        }

        if (exhausted1 != null) {
            if (s.exhausted1 == null) return false;
            if (!s.exhausted1.equals(exhausted1)) return false;
        } else {
            if (s.exhausted1 != null) return false;
        }

        if (exhausted2 != null) {
            if (s.exhausted2 == null) return false;
            if (!s.exhausted2.equals(exhausted2)) return false;
        } else {
            if (s.exhausted2 != null) return false;
        }


        return true;
    }

    public void encode(Situation s) {
        Board b = s.getBoard();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                Piece piece = b.get(i, j);
                if (piece != null) {
                    // side1 pieces are stored as positive values, side2 pieces as negative
                    board[i][j] = piece.getSide() == OwnSituation.side1 ? piece.getValue() : -piece.getValue();
                } else {
                    // Empty cells are reset to 0, so an encoded instance holds no pieces from an
                    // earlier encode.
                    board[i][j] = 0;
                }
            }
        }
        inTurn = s.getTurn();
        attacker1 = s.getAttacker(OwnSituation.side1);
        attacker2 = s.getAttacker(OwnSituation.side2);
        target1 = s.getTarget(OwnSituation.side1);
        target2 = s.getTarget(OwnSituation.side2);
        exhausted1 = s.getExhausted(OwnSituation.side1);
        exhausted2 = s.getExhausted(OwnSituation.side2);
    }
}
