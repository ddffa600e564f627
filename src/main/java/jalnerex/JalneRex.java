/*
 * Chooses each move for a two-sided board game with an iterative-deepening negamax alpha-beta
 * search. move encodes the position, replays a stored reply if the same position was seen earlier
 * in the game, and otherwise runs the deepening loop. That loop calls a full recursive search,
 * which in turn runs a lighter search to find a first move when it has none. Both searches share
 * two transposition tables through probeHash and recordHash, and hand the chosen move upward
 * through the transferMove field. start must run before move, because it sets the static board
 * size on OwnSituation, fills the tables and creates the scratch encoding.
 */
package jalnerex;

import fi.zem.aiarch.game.hierarchy.Board;
import fi.zem.aiarch.game.hierarchy.Engine;
import fi.zem.aiarch.game.hierarchy.Move;
import fi.zem.aiarch.game.hierarchy.MoveType;
import fi.zem.aiarch.game.hierarchy.Player;
import fi.zem.aiarch.game.hierarchy.Side;
import fi.zem.aiarch.game.hierarchy.Situation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class JalneRex implements Player {
    /**
     * Kept one below Integer.MAX_VALUE so that negating window bounds, as negamax does at every
     * ply, stays within int range.
     */
    private static final int INFINITY = Integer.MAX_VALUE - 1;
    /**
     * Points per unit of piece value; eval sums it per piece, and futility pruning uses it to
     * estimate what a capture gains.
     */
    private static final int PIECESCORE = 1200;
    /**
     * Sentinel returned by probeHash when no stored score can be used; callers compare against it
     * by equality only.
     */
    private static final int valUNKNOWN = 50000000;
    /**
     * Scratch encoding reused by probeHash and recordHash; each call overwrites it, so its content
     * is valid only until the next call.
     */
    private OwnSituation probe;
    int width, height;
    /**
     * Appears in eval's scaling factor, which grows the weight of a material difference as less
     * material stays on the board.
     */
    private static final int TOTALPIECESCORE = 134400;// 14*12*800
    /**
     * Engine time remaining when the current move began; timedOut measures elapsed time as the
     * drop from this value.
     */
    private long timeLeft;
    private Side ownside, oppside;
    private int pieceLimit;
    /**
     * Current iteration of the deepening loop; the recursive search skips null-move pruning at a
     * node whose depth equals it.
     */
    private int depthLimit;
    private Engine engine;
    private static final int changeFLimit = 0;
    private static final int MAXDEPTH = 50;
    /**
     * Slot count of both tables; a position's slot is the absolute value of its hash code modulo
     * this size.
     */
    private static final int MAXSIZE = 16000;
    /**
     * Depth-preferred table: a slot here is replaced only by a result with a strictly greater
     * stored depth.
     */
    private HashEntry[] hashTable;
    /**
     * Always-replace table with the same indexing, so a recent result survives even when the
     * deeper slot refuses it.
     */
    private HashEntry[] overwriteTable;
    /**
     * Advanced by 2 per own turn and added to depth whenever entries are stored or probed, which
     * ages old entries. Example: an entry stored with moves 10 and depth 6 holds 16; two turns
     * later a probe at depth 6 needs 18, so it fails.
     */
    private int moves;
    /**
     * Side result of probeHash: the best move of a matching entry, used for ordering, or null when
     * neither slot matched.
     */
    private Move rememberBest;
    /**
     * Positions seen this game; entries for positions before an own move carry the chosen reply,
     * entries for positions after it carry none.
     */
    private ArrayList<HashEntry> previousSituations;
    /**
     * Score of a won game from own side's view; the deepening loop stops early when a full-window
     * search returns it.
     */
    private int WINPOINTS = 100000000;
    /**
     * Each search call leaves its chosen move here before returning, so a caller must read it
     * right after the call it cares about.
     */
    private Move transferMove;
    /**
     * Per-move budget, one seventeenth of the engine time left when move starts; for example,
     * 170000 left gives 10000.
     */
    private long timeLimit;

    /**
     * Luo uuden JalneRexin.
     */
    public JalneRex(Random random) {
        previousSituations = new ArrayList<HashEntry>();
    }

    /**
     * Aloittaa pelin
     * @param engine Pelin moottori
     * @param ownside Side jonka botti on
     */
    public void start(Engine engine, Side ownside) {
        moves = 0;
        this.engine = engine;
        this.ownside = ownside;
        if (this.ownside == Side.BLUE) {
            oppside = Side.RED;
        } else {
            oppside = Side.BLUE;
        }

        Board b = engine.makeInitial().getBoard();
        height = engine.getBoardHeight();
        width = engine.getBoardWidth();
        // These statics are shared by every OwnSituation and must be set before any instance is
        // created or encoded, so probe is built after them.
        OwnSituation.height = height;
        OwnSituation.width = width;
        OwnSituation.side1 = Side.BLUE;
        OwnSituation.side2 = Side.RED;
        probe = new OwnSituation();

        // Both tables are prefilled with depth-0 entries so recordHash can write fields in place
        // without null checks; a real result replaces a prefilled slot in hashTable once its
        // stored depth exceeds 0.
        hashTable = new HashEntry[MAXSIZE];
        overwriteTable = new HashEntry[MAXSIZE];
        for (int i = 0; i < MAXSIZE; i++) {
            hashTable[i] = new HashEntry(0, 0, 0, new OwnSituation());
            overwriteTable[i] = new HashEntry(0, 0, 0, new OwnSituation());
        }
        // Counts occupied squares from index 0 along second coordinate 0, up to the smaller board
        // dimension. If squares 0 to 3 hold pieces and 4 is empty, the result is 4.
        for (pieceLimit = 0; pieceLimit < (height < width ? height : width); pieceLimit++) {
            if (b.get(pieceLimit, 0) == null) break;
        }
    }

    /**
     * Tekee siirron. Aiemmin nähdyt tilanteet ja niissä valitut siirrot tallennetaan.
     *
     * @param parent lauta josta siirto tehdaan
     * @param time jäljellä oleva aika
     * @return siirto
     */
    public Move move(Situation parent, int time) {
        // Saadaan tietoa ajasta ja lauta
        timeLeft = time;
        timeLimit = engine.getTimeLeft() / 17;

        System.out.println("Moves: " + moves + ", Eval: " + eval(parent));
        // Koodataan tilanne
        OwnSituation s = new OwnSituation();
        // Encodes the position so it can be compared with earlier ones by equals.
        s.encode(parent);

        // Tsekataan ensin onko käyty samassa tilanteessa jo.
        for (HashEntry he : previousSituations) {
            // A stored reply is replayed only if the encoding matches, the move still passes
            // parent.check and more than 12 moves remain until a draw; nearer the draw limit the
            // position is searched again.
            if (he.ownSit.equals(s) && parent.check(he.best) && parent.getMovesUntilDraw() > 12) {
                return he.best;
            }
        }
        // The entry is listed before the search and receives its best move afterwards; its depth
        // field holds the move counter.
        HashEntry he = new HashEntry(moves, 0, 0, s);
        previousSituations.add(he);
        Move bestMove = alphaBeta(parent);
        he.best = bestMove;
        // The position after the chosen reply is listed too, without a best move.
        if (!parent.isFinished()) {
            OwnSituation a = new OwnSituation();
            a.encode(parent.copyApply(bestMove));
            he = new HashEntry(0, 0, 0, a);
            previousSituations.add(he);
        }
        return bestMove;
    }

    /**
     * Aloittaa alpha-beta pruning iterative deepeningillä
     */
    private Move alphaBeta(Situation parent) {
        // Sininen aloittaa kiinteällä avaussiirrolla
        if (ownside == Side.BLUE && parent.getMoves() == 0) {
            // Blue's first move is always this fixed move, with no search.
            return parent.makeMove(3, 2, 3, 3);
        }
        // Pakkosiirtoja ei haeta
        if (parent.legal().size() == 1) {
            // The counter advances even for a forced move, keeping hash aging the same on every
            // turn.
            moves += 2;
            return parent.legal().get(0);
        }
        // Luodaan muuttujat
        int val = 0;
        // Two aspiration windows, indexed by iteration parity, so each iteration reuses the window
        // set two iterations earlier. Example: depth 3 returns 500, so depth 5 searches 300 to
        // 700. Depths 1 and 2 start with the full window.
        int[] alpha = new int[]{-INFINITY, -INFINITY};
        int[] beta = new int[]{INFINITY, INFINITY};
        Move s = null;
        // Aloitetaan deepening
        for (depthLimit = 1; depthLimit < MAXDEPTH; depthLimit++) {
            // Saves the move from the previous finished iteration, which is kept if the current
            // iteration times out.
            s = transferMove;
            // Depth is doubled because the recursive search spends 2 units per ply, and only 1 on
            // a forced move.
            val = alphaBeta(parent, 2 * depthLimit, alpha[depthLimit % 2], beta[depthLimit % 2], true);
            // Jos Fail Low tai Fail High
            if (val == alpha[depthLimit % 2] || val == beta[depthLimit % 2]) {
                val = alphaBeta(parent, 2 * depthLimit, -INFINITY, INFINITY, true);
                if (val == WINPOINTS) {
                    break;
                }
            }
			System.out.println("Depth: " + depthLimit + ", Time: " + engine.getTimeLeft() + ", Val: " + val);
            alpha[depthLimit % 2] = val - 200;
            beta[depthLimit % 2] = val + 200;
            //jos ei ole enää tarpeeksi aikaa
            if ((timeLeft - engine.getTimeLeft()) > (timeLimit / 6)) break;
        }
        moves += 2;
        // After a timeout the last iteration is incomplete, so the move saved before it is used
        // instead.
        if (!timedOut()) {
            s = transferMove;
        } else {
			System.out.println("Got cutted!");
        }
        // If the kept move fails parent.check, the first legal move is returned.
        if (!parent.check(s)) {
            return parent.legal().get(0);
        }
        return s;
    }

    public boolean timedOut2() {
        return System.currentTimeMillis() - (timeLeft) > (timeLimit);
    }

    /**
     * Hakee tilanteen transpositiotauluista. Palauttaa valUNKNOWN, jos tallennettua arvoa ei voi käyttää,
     * ja asettaa rememberBestin löydetyn merkinnän parhaaksi siirroksi.
     */
    private int probeHash(int depth, int alpha, int beta, Situation s) {
        HashEntry hashEntry;
        // A null situation reuses whatever probe already encodes.
        if (s != null) {
            probe.encode(s);
        }
        // Java's remainder keeps the sign of a negative hash code, giving a value from
        // -(MAXSIZE-1) to 0; taking the absolute value maps it into 0 to MAXSIZE-1.
        int index = Math.abs(probe.hashCode() % MAXSIZE);
        // The depth-preferred slot is checked first; the always-replace slot is consulted only
        // when the first one does not match.
        if ((hashEntry = hashTable[index]) != null && hashEntry.ownSit.equals(probe)) {
            // The best move is reported even when the stored depth is too shallow for the score,
            // so it can still order moves.
            rememberBest = hashEntry.best;
            if (hashEntry.depth >= depth) {
                if (hashEntry.flags == HashEntry.hashfEXACT) {
                    return hashEntry.value;
                }
                // An alpha-flagged value is an upper bound, usable only if it already fails low; a
                // beta-flagged value is a lower bound, usable only if it fails high.
                if ((hashEntry.flags == HashEntry.hashfALPHA) && (hashEntry.value <= alpha)) {
                    return alpha;
                }
                if ((hashEntry.flags == HashEntry.hashfBETA) && (hashEntry.value >= beta)) {
                    return beta;
                }
            }
        } else if ((hashEntry = overwriteTable[index]) != null && hashEntry.ownSit.equals(probe)) {
            rememberBest = hashEntry.best;
            if (hashEntry.depth >= depth) {
                if (hashEntry.flags == HashEntry.hashfEXACT) {
                    return hashEntry.value;
                }
                if ((hashEntry.flags == HashEntry.hashfALPHA) && (hashEntry.value <= alpha)) {
                    return alpha;
                }
                if ((hashEntry.flags == HashEntry.hashfBETA) && (hashEntry.value >= beta)) {
                    return beta;
                }
            }
        } else {
            rememberBest = null;
        }
        return valUNKNOWN;
    }

    /**
     * Tallentaa hakutuloksen transpositiotauluihin
     */
    private void recordHash(int depth, int value, int flags, Move best, Situation s) {
        this.probe.encode(s);
        int index = Math.abs(probe.hashCode() % MAXSIZE);
        // Keeps the previous best move of the same position when the new result brings none.
        if (hashTable[index].ownSit.equals(probe) && (hashTable[index].best != null) && best == null) {
            best = hashTable[index].best;
        }
        // Equal stored depth does not replace, so the older entry stays in this slot.
        if (hashTable[index].depth < depth) {
            hashTable[index].ownSit.encode(s);
            hashTable[index].depth = depth;
            hashTable[index].flags = flags;
            hashTable[index].value = value;
            hashTable[index].best = best;
        }
        if (overwriteTable[index] != null && overwriteTable[index].ownSit.equals(probe) && (overwriteTable[index].best != null) && best == null) {
            best = overwriteTable[index].best;
        }
        // Entry objects are reused in place, so the position is re-encoded into the slot's own
        // OwnSituation.
        overwriteTable[index].ownSit.encode(s);
        overwriteTable[index].depth = depth;
        overwriteTable[index].flags = flags;
        overwriteTable[index].value = value;
        overwriteTable[index].best = best;
    }

    /**
     * Negamax search that returns a score from the side to move's view and leaves its chosen move
     * in transferMove. A ply costs 2 depth units, and stored depths are offset by moves. A
     * transposition hit is returned only when nullMove is true.
     */
    private int alphaBeta(Situation parent, int depth, int alpha, int beta, boolean nullMove) {
        if (moves < 0) {
            return alphaBeta2(parent, depth / 2, alpha, beta);
        }

        // Time is checked only at depth 5 or more. A timed-out subtree returns alpha, and the root
        // then falls back to the previous iteration's move.
        if (depth >= 5) {
            if (timedOut()) {
                return alpha;
            }
        }
        boolean pv = false;
        Move oldBestMove = null;
        Move bestMove = null;
        int flags = HashEntry.hashfALPHA;
        int val = 0;
        if (parent.isFinished()) {
            val = finalScore(parent);
            recordHash(moves + depth, val, HashEntry.hashfEXACT, null, parent);
            return val;
        }
        if (depth <= 0) {
            // At the horizon, a single forced move is played out, and so is a single forced reply.
            // After one move the score is from the opponent's view and is negated; after two moves
            // the turn is back with the original side, so the score is not negated.
            if (parent.legal().size() == 1) {
                Situation pushed;
                transferMove = parent.legal().get(0);
                pushed = parent.copyApply(parent.legal().get(0));
                if (pushed.legal().size() == 1) {
                    pushed = pushed.copyApply(pushed.legal().get(0));
                    if (pushed.isFinished()) {
                        val = finalScore(pushed);
                    } else {
                        val = eval(pushed);
                    }
                    recordHash(moves + depth, val, HashEntry.hashfEXACT, null, parent);
                    return val;
                }
                if (pushed.isFinished()) {
                    val = -finalScore(pushed);
                } else {
                    val = -eval(pushed);
                }
                recordHash(moves + depth, val, HashEntry.hashfEXACT, null, parent);
                return val;
            }
            if (parent.getPreviousMove().getType() == MoveType.ATTACK) {
                val = eval(parent);
                recordHash(moves + depth, val, HashEntry.hashfEXACT, null, parent);
                return val;
            } else {
                val = eval(parent);
                recordHash(moves + depth, val, HashEntry.hashfEXACT, null, parent);
                return val;
            }
        }
        // The probe uses the same moves-offset depth that recordHash stores.
        if ((val = probeHash(depth + moves, alpha, beta, parent)) != valUNKNOWN && nullMove) {
            // transfermove olisi else tapauksessa rememberbest
            transferMove = rememberBest;
            return val;
        }
        // Pakkosiirtoja ei haarauteta
        if (parent.legal().size() == 1) {
            return -alphaBeta(parent.copyApply(parent.legal().get(0)), depth - 1, -beta, -alpha, nullMove);
        }

        //jos on remember best niin käy se ensiksi
        oldBestMove = rememberBest;//rememberbestia ei muuteta
        List<Move> moveList = parent.legal();
		// Siirtojen järjestys: parhaat hyökkäykset, etenemiset, muut
		List<Move> attacks = new ArrayList<Move>();
		List<Move> advance = new ArrayList<Move>();
		List<Move> others = new ArrayList<Move>();
        Iterator<Move> j;
        Move nowMove;
		// Moves fall into three groups: attacks; plain moves landing where x+y is 5 to 7 for blue
		// or 10 to 12 for red; and all the rest.
		for (Move m : moveList) {
            if (m.getType() == MoveType.ATTACK) {
                attacks.add(m);
            }else if (m.getType() == MoveType.MOVE && ((m.getPlayer() == Side.BLUE && m.getTo().getX() + m.getTo().getY() >= 5 && m.getTo().getX() + m.getTo().getY() <= 7) || (m.getPlayer() == Side.RED && m.getTo().getX() + m.getTo().getY() >= 10 && m.getTo().getX() + m.getTo().getY() <= 12)))
                advance.add(m);
            else{
                others.add(m);
            }
        }
		moveList.clear();
		// Attacks are sorted by target value, highest first.
		Collections.sort(attacks, new MoveComparator());
		j = attacks.iterator();
		int i;
		// The order is up to six best attacks, then the advancing moves, then the remaining
		// attacks, then the others. With 8 attacks, 6 come first and the last 2 follow the
		// advancing moves.
		for (i = 0; j.hasNext() && i < 6; i++) {
            moveList.add(j.next());
        }
		moveList.addAll(advance);
		while (j.hasNext()) {
            moveList.add(j.next());
        }
		moveList.addAll(others);
		while (j.hasNext()) {
            moveList.add(j.next());
        }
		// Internal Iterative Deepening
        if (oldBestMove == null) {
            if (depth > 5) {
                if (depth > 9) {
                    alphaBeta2(parent, 4, alpha - 600, beta + 600);
                } else {
                    alphaBeta2(parent, (depth - 4) / 2, alpha - 600, beta + 600);
                }
                oldBestMove = transferMove;
            }
        }
        // Verrataan tuttuun
        if (oldBestMove != null && parent.check(oldBestMove)) {
            moveList.remove(oldBestMove);
            moveList.add(0, oldBestMove);
        }

        // Null move pruning
        if (moveList.size() > 1 && depth != depthLimit && ((-alphaBeta(parent.copyApply(parent.makePass()), depth - 6, -beta, -beta + 1, nullMove)) >= beta)) {
            return beta;
        }
        // Futility pruning
        List<Move> blindishList = new ArrayList<Move>();
        // Käydään läpi lista attack moveista jos voidaan leikata
        if ((parent.getPreviousMove().getType() != MoveType.ATTACK || parent.getPreviousMove().getTarget().getValue() != 6) && depth <= 4 && depth >= 1 &&
                moveList.size() > 1 && parent.getPreviousMove().getType() != MoveType.PASS) {
            val = eval(parent) + 400;
            if (parent.getPreviousMove().getType() == MoveType.ATTACK) {
                val -= PIECESCORE * parent.getPreviousMove().getTarget().getValue();
            }
            // Below alpha, only captures whose gain lifts the estimate above alpha stay in the
            // list. Example: estimate -1600 and alpha 0 drops a value-1 capture (-400) but keeps a
            // value-2 capture (800). If no capture stays, alpha is returned.
            if (val < alpha) {
                j = moveList.iterator();
                while (j.hasNext()) {
                    nowMove = j.next();
                    if (nowMove.getType() == MoveType.ATTACK &&
                            (val + PIECESCORE * nowMove.getTarget().getValue()) > alpha) {
                        blindishList.add(nowMove);
                    }
                }
                if (blindishList.size() == 0) {
                    return alpha;
                }
                moveList = blindishList;
            }
        }


        j = moveList.iterator();

        Situation nowGrid = null;

        while (j.hasNext()) {
            nowMove = j.next();
            nowGrid = parent.copyApply(nowMove);

            // Principal-variation search: until alpha rises, each move gets the full window. After
            // that, each move gets a null window first and a full re-search only if its score
            // lands strictly inside.
            if (pv) {
                val = -alphaBeta(nowGrid, depth - 2, -alpha - 1, -alpha, nullMove);
                if (val > alpha && val < beta) {
                    val = -alphaBeta(nowGrid, depth - 2, -beta, -alpha, nullMove);
                }
            } else {
                val = -alphaBeta(nowGrid, depth - 2, -beta, -alpha, nullMove);
            }

            // Beta cutoff: beta is stored as a lower bound together with the refuting move.
            if (val >= beta) {

                transferMove = nowMove;

                recordHash(moves + depth, beta, HashEntry.hashfBETA, nowMove, parent);
                return beta;
            }

            if (val > alpha) {
                flags = HashEntry.hashfEXACT;
                transferMove = nowMove;
                bestMove = nowMove;
                alpha = val;
                pv = true;
            }

        }
        // When no move raised alpha, the result is an upper bound, and the earlier best move is
        // kept for ordering; that move may be null.
        if (bestMove == null) {
            recordHash(moves + depth, alpha, flags, oldBestMove, parent);
            transferMove = oldBestMove;
        } else {
            recordHash(moves + depth, alpha, flags, bestMove, parent);
            transferMove = bestMove;
        }
        return alpha;
    }

	/*
	 * Kevyempi alpha-beta sisäiseen iteratiiviseen syvenemiseen
	 */

    private int alphaBeta2(Situation parent, int depth, int alpha, int beta) {
        if (depth >= 3) {
            if (timedOut()) {
                return alpha;
            }
        }
        /*=
        === Hakemiseen liittyvat muuttujat
        ==========*/
        boolean pv = false;
        Move oldBestMove = null;
        Move bestMove = null;
        int flags = HashEntry.hashfALPHA;
        int val = 0;

		/*==========
		=== Paattynyt peli
		===========*/
        if (parent.isFinished()) {
            val = finalScore(parent);
            recordHash(moves + depth, val, HashEntry.hashfEXACT, null, parent);
            return val;
        }

		/*==========
		=== Lehtisolmussa arvioidaan positio
		===========*/
        if (depth <= 0) {

            val = eval(parent);
            recordHash(moves + depth, val, HashEntry.hashfEXACT, null, parent);

            return val;

        }
        if ((val = probeHash(moves + depth, alpha, beta, parent)) != valUNKNOWN) {
            // transfermove olisi else tapauksessa rememberbest
            transferMove = rememberBest;
            return val;
        }
        oldBestMove = rememberBest;//rememberbestia ei muuteta
        List<Move> moveList = parent.legal();

        // Collections.sort is stable: attacks come before non-attacks, lower-value targets come
        // first, and the other moves keep their legal() order.
        Collections.sort(moveList, new MoveComparator2());
        // Verrataan tuttuun
        if (oldBestMove != null && parent.check(oldBestMove)) {
            moveList.remove(oldBestMove);
            moveList.add(0, oldBestMove);
        }
        // Null move pruning
        if (moveList.size() > 1 && ((-alphaBeta2(parent.copyApply(parent.makePass()), depth - 3, -beta, -beta + 1)) >= beta)) {
            return beta;
        }
        // Futility pruning
        List<Move> blindishList = new ArrayList<Move>();
        // Käydään läpi lista attack moveista jos voidaan leikata
        if ((depth == 1 || depth == 2 || depth == 3 || depth == 4) && moveList.size() > 1) {
            val = eval(parent) + 600;
            if (val < alpha) {
                Iterator<Move> j = moveList.iterator();
                Move nowMove;
                while (j.hasNext()) {
                    nowMove = j.next();
                    if (nowMove.getType() == MoveType.ATTACK &&
                            (val + PIECESCORE * nowMove.getTarget().getValue()) > alpha) {
                        blindishList.add(nowMove);
                    }
                }
                if (blindishList.size() == 0) {
                    return alpha;
                }
                moveList = blindishList;
            }
        }


		/*==========
		=== Kaikki siirrot laudalta loppuasemaan, haetaan niista se paras
		===========*/
        Iterator<Move> j = moveList.iterator();

        Move nowMove;
        Situation nowGrid = null;

        while (j.hasNext()) {
            nowMove = j.next();
            nowGrid = parent.copyApply(nowMove);

            if (pv) {
                val = -alphaBeta2(nowGrid, depth - 1, -alpha - 1, -alpha);
                if (val > alpha && val < beta) {
                    val = -alphaBeta2(nowGrid, depth - 1, -beta, -alpha);
                }
            } else {
                val = -alphaBeta2(nowGrid, depth - 1, -beta, -alpha);
            }
            if (val >= beta) {
                transferMove = nowMove;

                recordHash(moves + depth, beta, HashEntry.hashfBETA, nowMove, parent);
                return beta;
            }
            if (val > alpha) {
                flags = HashEntry.hashfEXACT;
                transferMove = nowMove;
                bestMove = nowMove;
                alpha = val;
                pv = true;
            }

        }
        // If nothing raised alpha and no remembered move exists, the first listed move is handed
        // up, so the caller still receives a move.
        if (bestMove == null) {
            recordHash(moves + depth, alpha, flags, oldBestMove, parent);
            //jos rememberbest on nil niin laita ekaksi, seuraajahan reagoi oletuksena siihen siirtoon
            if (oldBestMove == null) {
                transferMove = moveList.get(0);
            } else {
                transferMove = oldBestMove;
            }
        } else {
            recordHash(moves + depth, alpha, flags, bestMove, parent);
            transferMove = bestMove;
        }
        return alpha;
    }

    public boolean timedOut() {
        // Elapsed time is the drop in engine time since the move began, measured against the full
        // per-move budget.
        return (timeLeft - engine.getTimeLeft()) > (timeLimit);
    }

    private int finalScore(Situation parent) {
        int val = 0;
        Side winner = parent.getWinner();
        // A draw scores -4800 from own side's view and a decided game scores plus or minus
        // WINPOINTS; the result is then flipped to the side to move. Example: own win with the
        // opponent to move returns -WINPOINTS.
        if (winner == Side.NONE)
            val = -4800;
        else {
            if (winner == ownside)
                val = WINPOINTS;
            else
                val = -WINPOINTS;
        }
        if (parent.getTurn() == ownside)
            return val;
        return -val;

    }

    private int eval(Situation parent) {
        Iterator<Board.Square> i;
        Board.Square now;
        int val = 0, a = 0;
        int mobility = 0;
        int piece = 0;
        int freedom = 0;
        Board b = parent.getBoard();

        i = b.pieces(ownside).iterator();
        while (i.hasNext()) {
            now = i.next();
            // Material is the sum of piece value times PIECESCORE for each side.
            piece += now.getPiece().getValue() * PIECESCORE;

            // Positional bonus: a piece on diagonal x+y of 10 (red) or 7 (blue), with x from 3 to
            // 6, adds 200. A piece on 11 or 6, with x from 2 to 7, adds 25 times its value. The
            // opponent's matching terms are subtracted.
            if (ownside == Side.RED) {
                if ((now.getX() + now.getY()) == 10 && now.getX() > 2 && now.getX() < 7) {
                    val += 200;
                }
                if ((now.getX() + now.getY()) == 11 && now.getX() > 1 && now.getX() < 8) {
                    val += 25 * now.getPiece().getValue();
                }
            } else {
                if ((now.getX() + now.getY()) == 7 && now.getX() > 2 && now.getX() < 7) {
                    val += 200;
                }
                if ((now.getX() + now.getY()) == 6 && now.getX() > 1 && now.getX() < 8) {
                    val += 25 * now.getPiece().getValue();
                }
            }

            // For squares whose getOwner differs from the side, mobility adds freedom times
            // clamped firepower. Firepower above 6 gains 1, and a value-1 piece with firepower
            // above 5 and freedom above 2 gains 1 more.
            if (now.getOwner() != ownside) {
                a = supportedValue(now.getX(), now.getY(), b, ownside);
                freedom = freedom(now.getX(), now.getY(), b, ownside);
                if (a > 6) a++;
                if (now.getPiece().getValue() == 1 && a > 5 && freedom > 2) a++;
                mobility += freedom * a;
            }
        }
        int piece2 = 0;
        i = b.pieces(oppside).iterator();
        while (i.hasNext()) {
            now = i.next();
            piece2 += now.getPiece().getValue() * PIECESCORE;
            if (oppside == Side.RED) {
                if ((now.getX() + now.getY()) == 10 && now.getX() > 2 && now.getX() < 7) {
                    val -= 200;
                }
                if ((now.getX() + now.getY()) == 11 && now.getX() > 1 && now.getX() < 8) {
                    val -= 25 * now.getPiece().getValue();
                }
            } else {
                if ((now.getX() + now.getY()) == 7 && now.getX() > 2 && now.getX() < 7) {
                    val -= 200;
                }
                if ((now.getX() + now.getY()) == 6 && now.getX() > 1 && now.getX() < 8) {
                    val -= 25 * now.getPiece().getValue();
                }
            }
            if (now.getOwner() != oppside) {
                a = supportedValue(now.getX(), now.getY(), b, oppside);
                freedom = freedom(now.getX(), now.getY(), b, oppside);
                if (a > 6) a++;
                if (now.getPiece().getValue() == 1 && a > 5 && freedom > 2) a++;
                mobility -= freedom * a;
            }
        }
        // The material difference is added once, then again scaled by 2T/(sum+T). Example: 12000
        // against 9600 gives 2400 + (int)(2400*268800/156000) = 2400 + 4135 = 6535, before
        // mobility times 14 and the positional bonuses.
        val = (piece - piece2) + (int) ((piece - piece2) * ((float) (TOTALPIECESCORE * 2) / (piece + piece2 + TOTALPIECESCORE))) + mobility * 14 + val;
        // With 6 or fewer moves until a draw the score is halved, for example 6535 becomes 3267.
        if (parent.getMovesUntilDraw() <= 6) val /= 2;
        // The score is returned from the side to move's view, as negamax needs.
        if (parent.getTurn() == ownside) {
            return val;
        } else {
            return -val;
        }
    }

    private int freedom(int x, int y, Board b, Side side) {
        // Starts at 2. Each forward neighbour (x+1 and y+1 for blue, x-1 and y-1 otherwise) adds 4
        // if empty, 1 if it holds an enemy piece, and 0 if it holds an own piece or lies off
        // board. A blue piece with an empty x neighbour and an enemy y neighbour scores 7.
        int val = 2;
        int dir = 1;
        if (side != Side.BLUE) {
            dir = -1;
        }

        if (onBoardX(x + dir)) {
            if (b.get(x + dir, y) == null) {
                val += 4;
            } else {
                if (b.get(x + dir, y).getSide() != side) {
                    val++;
                }
            }
        }
        if (onBoardY(y + dir)) {
            if (b.get(x, y + dir) == null) {
                val += 4;
            } else {
                if (b.get(x, y + dir).getSide() != side) {
                    val++;
                }
            }
        }
        return val;
    }

    private boolean onBoardX(int x) {
        return (x >= 0 && x < height);
    }

    private boolean onBoardY(int y) {
        return (y >= 0 && y < width);
    }

    private int supportedValue(int x, int y, Board b, Side side) {
        // Firepower is clamped at zero, so a negative value never lowers mobility.
        int a = b.firepower(side, x, y);
        return (a > 0 ? a : 0);
    }

    /**
     * Same scoring as freedom, on an int grid where own pieces are positive and opposing pieces
     * negative.
     */
    private int freedom2(int x, int y, int[][] grid, Side side) {
        int val = 2;
        int s = 1;
        if (side != Side.BLUE) {
            s = -1;
        }

        if (onBoardX(x + s)) {
            if (grid[(x + s)][(y)] == 0) {
                val += 4;
            } else {

                if ((side == ownside && grid[(x + s)][(y)] < 0) || (side == oppside && grid[(x + s)][(y)] > 0)) {
                    val++;
                }
            }
        }
        if (onBoardY(y + s)) {
            if (grid[(x)][(y + s)] == 0) {
                val += 4;
            } else {

                if ((side == ownside && grid[(x)][(y + s)] < 0) || (side == oppside && grid[(x)][(y + s)] > 0)) {
                    val++;
                }
            }
        }
        return val;
    }

    private int supportedValue2(int x, int y, int[][] grid, Side side) {
        int a = 0;
        if (x - 1 >= 0) {
            a = grid[(x - 1)][(y)];
        } else {
            if (x + 1 < width) {
                a = grid[(x + 1)][(y)];
            } else {
                if (y - 1 >= 0) {
                    a = grid[(x)][(y - 1)];
                } else {
                    if (y + 1 < height) {
                        a = grid[(x)][(y - 1)];
                    }
                }
            }
        }

        if (side == ownside) {
        } else {
            a = -a;
        }

        return (a > 0 ? a : 0);
    }

    private class MoveScore {
        public int score;
        public Move move;

        public MoveScore(int s, Move m) {
            score = s;
            move = m;
        }
    }

    private class MoveComparator implements Comparator<Move> {
        public int compare(Move move1, Move move2) {
            // Sorts by target value, highest first; it is applied only to the list of attacks.
            return move2.getTarget().getValue() - move1.getTarget().getValue();
        }
    }

    class MoveComparator2 implements Comparator<Move> {
        public int compare(Move move1, Move move2) {
            if (move1.getType() == MoveType.ATTACK) {
                if (move2.getType() == MoveType.ATTACK)
                    return move1.getTarget().getValue() - move2.getTarget().getValue();
                else
                    return -1;
            }
            if (move2.getType() == MoveType.ATTACK)
                return 1;
            return 0;
        }
    }
}
