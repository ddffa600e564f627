// Stand-in for the Hierarchy game framework, written for this project: not the real one.
// The host's part: plays one game between two Player classes.
package fi.zem.aiarch.game.hierarchy;

import java.util.Random;

public class Game {
    public static void main(String[] args) throws Exception {
        long seconds = args.length > 2 ? Long.parseLong(args[2]) : 60;
        Engine engine = new Engine(seconds * 1000);
        Player[] players = new Player[2];
        for (Side side : new Side[]{Side.BLUE, Side.RED}) {
            players[side.ordinal()] = (Player) Class.forName(args[side.ordinal()]).getConstructor(Random.class).newInstance(new Random());
            players[side.ordinal()].start(engine, side);
        }
        Situation situation = engine.makeInitial();
        Side winner = Side.NONE;
        while (!situation.isFinished()) {
            Side side = situation.getTurn();
            engine.startClock(side);
            Move move = players[side.ordinal()].move(situation, (int) engine.getTimeLeft());
            engine.stopClock();
            boolean late = engine.getTimeLeft() <= 0;
            if (late || !situation.check(move)) {
                System.out.println(side + (late ? " ran out of time" : " made an illegal move: " + move));
                winner = side == Side.BLUE ? Side.RED : Side.BLUE;
                break;
            }
            System.out.println(move);
            situation = situation.copyApply(move);
        }
        Board board = situation.getBoard();
        for (int y = Board.SIZE - 1; y >= 0; y--) {
            StringBuilder line = new StringBuilder();
            for (int x = 0; x < Board.SIZE; x++) {
                Piece p = board.get(x, y);
                line.append(p == null ? " . " : " " + p.getSide().name().charAt(0) + p.getValue());
            }
            System.out.println(line);
        }
        if (winner == Side.NONE) winner = situation.getWinner();
        System.out.println(winner == Side.NONE ? "The game was drawn." : "Winner: " + winner);
    }
}
