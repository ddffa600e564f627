/*
 * Holds one transposition-table record: an encoded position, its stored search depth, score, a
 * bound flag (upper, lower or exact) and the best move.
 */
package jalnerex;

import fi.zem.aiarch.game.hierarchy.Move;

public class HashEntry {
    public int flags;
    public int depth, value;
    public OwnSituation ownSit;
    public Move best;
    public final static int hashfALPHA = 0;
    public final static int hashfBETA = 1;
    public final static int hashfEXACT = 2;

    public HashEntry(int d, int fl, int v, OwnSituation s) {
        ownSit = s;
        flags = fl;
        depth = d;
        value = v;
    }
}
