// Stand-in for the Hierarchy game framework, written for this project: not the real one.
package fi.zem.aiarch.game.hierarchy;

public interface Player {
    void start(Engine engine, Side side);

    Move move(Situation situation, int timeLeft);
}
