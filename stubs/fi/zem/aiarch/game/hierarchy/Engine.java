// Stand-in for the Hierarchy game framework, written for this project: not the real one.
package fi.zem.aiarch.game.hierarchy;

public class Engine {
    private final long[] left = new long[2];
    private Side running, last = Side.BLUE;
    private long started;

    public Engine(long millisPerSide) {
        left[0] = left[1] = millisPerSide;
    }

    public int getBoardWidth() {
        return Board.SIZE;
    }

    public int getBoardHeight() {
        return Board.SIZE;
    }

    public Situation makeInitial() {
        Board board = new Board();
        for (int x = 0; x < Board.SIZE; x++) {
            for (int y = 0; x + y <= 5; y++) {
                board.set(x, y, new Piece(Side.BLUE, 6 - x - y));
                board.set(8 - x, 8 - y, new Piece(Side.RED, 6 - x - y));
            }
        }
        return new Situation(board, Side.BLUE);
    }

    public void startClock(Side side) {
        running = last = side;
        started = System.currentTimeMillis();
    }

    public void stopClock() {
        if (running != null) {
            left[running.ordinal()] -= System.currentTimeMillis() - started;
            running = null;
        }
    }

    public long getTimeLeft() {
        long time = left[last.ordinal()];
        return running == null ? time : time - (System.currentTimeMillis() - started);
    }
}
