// Stand-in for the Hierarchy game framework, written for this project: not the real one.
package fi.zem.aiarch.game.hierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Board {
    public static final int SIZE = 9;
    static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private final Piece[][] squares = new Piece[SIZE][SIZE];

    public Board() {
    }

    Board(Board other) {
        for (int x = 0; x < SIZE; x++) {
            squares[x] = other.squares[x].clone();
        }
    }

    public Piece get(int x, int y) {
        return squares[x][y];
    }

    public void set(int x, int y, Piece piece) {
        squares[x][y] = piece;
    }

    static boolean onBoard(int x, int y) {
        return x >= 0 && y >= 0 && x < SIZE && y < SIZE;
    }

    public Iterable<Square> pieces(Side side) {
        List<Square> list = new ArrayList<Square>();
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if (squares[x][y] != null && squares[x][y].getSide() == side) {
                    list.add(new Square(x, y, squares[x][y]));
                }
            }
        }
        return list;
    }

    public int firepower(Side side, int x, int y) {
        int sum = 0;
        for (int[] d : DIRECTIONS) {
            if (onBoard(x + d[0], y + d[1]) && squares[x + d[0]][y + d[1]] != null) {
                Piece p = squares[x + d[0]][y + d[1]];
                sum += p.getSide() == side ? p.getValue() : -p.getValue();
            }
        }
        return sum;
    }

    // Length of the shortest orthogonal path from (x0,y0) to each square through empty squares.
    int[][] distances(int x0, int y0) {
        int[][] dist = new int[SIZE][SIZE];
        for (int[] row : dist) {
            Arrays.fill(row, Integer.MAX_VALUE);
        }
        int[] queue = new int[SIZE * SIZE];
        int head = 0, tail = 0;
        dist[x0][y0] = 0;
        queue[tail++] = x0 * SIZE + y0;
        while (head < tail) {
            int x = queue[head] / SIZE, y = queue[head++] % SIZE;
            for (int[] d : DIRECTIONS) {
                int nx = x + d[0], ny = y + d[1];
                if (onBoard(nx, ny) && dist[nx][ny] == Integer.MAX_VALUE) {
                    dist[nx][ny] = dist[x][y] + 1;
                    if (squares[nx][ny] == null) queue[tail++] = nx * SIZE + ny;
                }
            }
        }
        return dist;
    }

    public static class Square {
        private final int x, y;
        private final Piece piece;

        Square(int x, int y, Piece piece) {
            this.x = x;
            this.y = y;
            this.piece = piece;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public Piece getPiece() {
            return piece;
        }

        public Side getOwner() {
            return x + y <= 5 ? Side.BLUE : x + y >= 11 ? Side.RED : Side.NONE;
        }
    }
}
