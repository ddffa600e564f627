// Stand-in for the Hierarchy game framework, written for this project: not the real one.
package fi.zem.aiarch.game.hierarchy;

public enum Side {
    BLUE, RED, NONE
}
