package jalnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.zem.aiarch.game.hierarchy.Board;
import fi.zem.aiarch.game.hierarchy.Engine;
import fi.zem.aiarch.game.hierarchy.Move;
import fi.zem.aiarch.game.hierarchy.MoveType;
import fi.zem.aiarch.game.hierarchy.Piece;
import fi.zem.aiarch.game.hierarchy.Side;
import fi.zem.aiarch.game.hierarchy.Situation;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;
import org.junit.Test;

public class JalneRexTest {
    /**
     * Each side gets 5000 ms. JUnit makes a new instance per test, so time carries over only
     * between asks within one test.
     */
    private final Engine engine = new Engine(5000);
    private String log;

    private JalneRex started(Side side) {
        JalneRex bot = new JalneRex(new Random());
        bot.start(engine, side);
        return bot;
    }

    private Move ask(JalneRex bot, Situation situation) {
        // The bot's printed output is captured so a test can check whether a search was logged
        // ("Depth:").
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        // Only the side to move has its clock running during the call, so the assert below fails
        // if the bot overran its time.
        engine.startClock(situation.getTurn());
        Move move = bot.move(situation, (int) engine.getTimeLeft());
        engine.stopClock();
        System.setOut(stdout);
        log = out.toString();
        assertTrue(engine.getTimeLeft() > 0);
        return move;
    }

    // pieces: x, y and rank, a negative rank for RED's piece
    private static Situation position(Side turn, int... pieces) {
        Board board = new Board();
        // A trailing group of fewer than three values throws, and a rank of 0 gives a RED piece of
        // value 0.
        for (int i = 0; i < pieces.length; i += 3) {
            board.set(pieces[i], pieces[i + 1], new Piece(pieces[i + 2] > 0 ? Side.BLUE : Side.RED, Math.abs(pieces[i + 2])));
        }
        return new Situation(board, turn);
    }

    // moves: x1, y1, x2, y2 each
    private static Situation apply(Situation s, int... moves) {
        for (int i = 0; i < moves.length; i += 4) {
            // Each move is built against the situation it is played in, so a step onto an enemy
            // piece becomes an ATTACK; sides alternate.
            s = s.copyApply(s.makeMove(moves[i], moves[i + 1], moves[i + 2], moves[i + 3]));
        }
        return s;
    }

    // BLUE's 1 on (4,4), backed by two 3s, can attack RED's 6 two squares away; RED's turn follows
    private static Situation attackOnRedSix() {
        return position(Side.BLUE, 4, 4, 1, 3, 4, 3, 5, 4, 3, 4, 6, -6);
    }

    // RED's 1 on (4,5), backed by a 2, has just attacked BLUE's 6 on (4,3); only BLUE's 2 stepping
    // from (4,7) beside the attacker frees it, the last of BLUE's moves
    private static Situation attackOnBlueSix() {
        return apply(position(Side.RED, 4, 3, 6, 4, 7, 2, 4, 5, -1, 5, 5, -2), 4, 5, 4, 3);
    }

    private static OwnSituation encode(Situation s) {
        OwnSituation own = new OwnSituation();
        own.encode(s);
        return own;
    }

    @Test
    public void bluePlaysItsOpening() {
        Situation initial = engine.makeInitial();
        // The bot's Random is unseeded, so its opening must not depend on it.
        assertEquals(initial.makeMove(3, 2, 3, 3), ask(started(Side.BLUE), initial));
    }

    @Test
    public void forcedMoveComesBackWithoutSearch() {
        // BLUE's 1 on (8,0) can only step to (8,1); RED's 6 beside it takes its firepower
        Situation s = position(Side.RED, 8, 0, 1, 7, 0, -6);
        // RED passes so that BLUE is to move.
        s = s.copyApply(s.makePass());
        assertEquals(s.makeMove(8, 0, 8, 1), ask(started(Side.BLUE), s));
        assertFalse(log.contains("Depth:"));
    }

    @Test
    public void searchDestroysTheSixAndFreesItsOwn() {
        Situation s = apply(attackOnRedSix(), 4, 4, 4, 6);
        s = s.copyApply(s.makePass());
        Move move = ask(started(Side.BLUE), s);
        assertEquals(MoveType.DESTROY, move.getType());
        assertEquals(Side.BLUE, s.copyApply(move).getWinner());

        s = attackOnBlueSix();
        move = ask(started(Side.BLUE), s);
        assertNull(s.copyApply(move).getAttacker(Side.RED));

        // near the draw the bot searches a situation again; given 100 ms more than its stopped clock
        // shows, it stops after a first depth that its table answers, and plays the move found there
        s = apply(attackOnRedSix(), 4, 4, 4, 6);
        // The draw counter starts at 40 and loses 1 for the attack and 27 for the passes, which
        // leaves 12; an odd number of passes leaves BLUE to move.
        for (int i = 0; i < 27; i++) {
            s = s.copyApply(s.makePass());
        }
        JalneRex bot = started(Side.BLUE);
        assertEquals(s.makeMove(4, 4, 4, 6), ask(bot, s));
        // The clock is stopped, so getTimeLeft no longer falls between the two calls.
        assertEquals(s.makeMove(4, 4, 4, 6), bot.move(s, (int) engine.getTimeLeft() + 100));
    }

    @Test
    public void sameSituationAgainGivesTheSameMoveWithoutSearch() {
        JalneRex bot = started(Side.BLUE);
        Move first = ask(bot, attackOnBlueSix());
        assertTrue(log.contains("Depth:"));
        assertEquals(first, ask(bot, attackOnBlueSix()));
        assertFalse(log.contains("Depth:"));
    }

    @Test
    public void ownSituationEncodesThePositionNotTheWayThere() {
        started(Side.BLUE);
        Situation initial = engine.makeInitial();
        // These are the same four moves in another order, giving the same board, turn and move
        // count; only the previous move differs.
        Situation a = apply(initial, 3, 2, 3, 3, 5, 6, 5, 5, 2, 3, 2, 4, 6, 5, 6, 4);
        Situation b = apply(initial, 2, 3, 2, 4, 6, 5, 6, 4, 3, 2, 3, 3, 5, 6, 5, 5);
        assertEquals(encode(a), encode(b));
        assertEquals(encode(a).hashCode(), encode(b).hashCode());
        assertNotEquals(encode(a), encode(a.copyApply(a.makePass())));

        Situation s = attackOnRedSix();
        // Both leave the same board with RED to move, so only the pending attack tells them apart.
        assertNotEquals(encode(apply(s, 4, 4, 4, 6)), encode(s.copyApply(s.makePass())));
    }
}
