/**
 * Holds x and y, three integer cost values, and a parent reference to another PathNode, with no
 * methods.
 */
final class PathNode
{

  int totalCost;
  int pathCost;
  int heuristic;
  int x;
  int y;
  PathNode parent;
}
