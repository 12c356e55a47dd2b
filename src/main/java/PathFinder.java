/*
 * A* search over a byte grid in which a cell can be entered only when it holds freeCell, which is
 * 0. setMap supplies the grid and empties the open and closed lists; nothing else empties them, so
 * a search starts with whatever they hold. findPath repeatedly expands the open node with the
 * lowest totalCost, adding neighbours through addOrUpdateNode and scoring them with a Manhattan
 * heuristic. On reaching the target it writes the route into pathX and pathY and its cost into
 * pathLength, which callers read after the call.
 */
import java.util.Vector;

public final class PathFinder
{

      /**
       * Route coordinates running from the target back toward the start, excluding the start cell.
       * Each successful search replaces them with arrays of exact length.
       */
      public int pathX[];
      public int pathY[];
      /**
       * Cost of the last route found, 10 per step, or 0 when none was found.
       */
      public int pathLength;
      private byte map[][];
      private byte freeCell;
      /**
       * Divisor applied to every input coordinate; at 1, coordinates are used as given.
       */
      private byte cellSize;
      private int mapWidth;
      private int mapHeight;
      /**
       * Target cell, cached for heuristic.
       */
      private int targetX;
      private int targetY;
      private Vector closedNodes;
      private Vector openNodes;

      public PathFinder()
      {
            freeCell = 0;
            cellSize = 1;
            mapWidth = 0;
            mapHeight = 0;
            pathX = new int[60];
            pathY = new int[60];
            closedNodes = new Vector();
            openNodes = new Vector();
      }

      public final void setMap( byte grid[][], int width, int height )
      {
            map = grid;
            mapWidth = width;
            mapHeight = height;
            closedNodes.removeAllElements();
            openNodes.removeAllElements();
      }

      /**
       * Both endpoints are passed y first, then x. The returned two-by-two array is freshly zeroed
       * and holds no route; the route is in pathX and pathY.
       */
      public final int[][] findPath( int fromY, int fromX, int toY, int toX )
      {
            int ai[][] = {
                  new int[2], new int[2]
            };
            targetX = toX / cellSize;
            targetY = toY / cellSize;
            PathNode pathnode = new PathNode();
            pathnode.x = fromX / cellSize;
            pathnode.y = fromY / cellSize;
            pathnode.pathCost = 0;
            pathnode.heuristic = heuristic( pathnode.x, pathnode.y );
            pathnode.totalCost = pathnode.pathCost + pathnode.heuristic;
            openNodes.addElement( pathnode );
            do
            {
                  PathNode pathnode1 = null;
                  // Linear scan for the lowest totalCost. The strict < keeps the earliest of
                  // several equal nodes.
                  int i1 = 0x3b9ac9ff;
                  int i2 = 0;
                  while(i2 < openNodes.size()) 
                  {
                        if( ((PathNode)openNodes.elementAt( i2 )).totalCost < i1)
                        {
                              i1 = ((PathNode)openNodes.elementAt( i2 )).totalCost;
                              pathnode1 = (PathNode)openNodes.elementAt( i2 );
                        }
                        i2++;
                  }
                  // An empty open list means every reachable cell was expanded without meeting the
                  // target.
                  if( pathnode1 == null )
                  {
                        pathLength = 0;
                        return null;
                  }
                  if( pathnode1.x == toX / cellSize && pathnode1.y == toY / cellSize)
                  {
                        // At the target the heuristic is 0, so totalCost is the pure step cost: a
                        // route of three moves gives 30.
                        pathLength = pathnode1.totalCost;
                        PathNode pathnode2;
                        int i3 = 0;
                        // The first pass counts parent links so the arrays can be sized exactly.
                        // The start node has no parent and is not stored.
                        for( pathnode2 = pathnode1; pathnode2.parent != null; pathnode2 = pathnode2.parent)
                              i3++;
                        pathX = new int[i3];
                        pathY = new int[i3];
                        i3 = 0;
                        for( pathnode2 = pathnode1; pathnode2.parent != null;) 
                        {
                              pathX[i3] = pathnode2.x;
                              pathY[i3] = pathnode2.y;
                              i3++;

                              pathnode2 = pathnode2.parent;
                        }

                        return ai;
                  }
                  if( isWalkable( pathnode1.x - 1, pathnode1.y ))
                        addOrUpdateNode( pathnode1, pathnode1.x - 1, pathnode1.y, 0 );
                  if( isWalkable( pathnode1.x + 1, pathnode1.y ))
                        addOrUpdateNode( pathnode1, pathnode1.x + 1, pathnode1.y, 0 );
                  if( isWalkable( pathnode1.x, pathnode1.y - 1 ))
                        addOrUpdateNode( pathnode1, pathnode1.x, pathnode1.y - 1, 0 );
                  if( isWalkable( pathnode1.x, pathnode1.y + 1 ))
                        addOrUpdateNode( pathnode1, pathnode1.x, pathnode1.y + 1, 0 );
                  // Diagonals depend on column parity. An even x links to the two cells at y - 1,
                  // and an odd x to the two at y + 1, so a cell has at most six neighbours.
                  if( pathnode1.x % 2 == 0)
                  {
                        if( isWalkable( pathnode1.x - 1, pathnode1.y - 1 ))
                              addOrUpdateNode( pathnode1, pathnode1.x - 1, pathnode1.y - 1, 1 );
                        if( isWalkable( pathnode1.x + 1, pathnode1.y - 1 ))
                              addOrUpdateNode( pathnode1, pathnode1.x + 1, pathnode1.y - 1, 1 );
                  } else
                  {
                        if( isWalkable( pathnode1.x - 1, pathnode1.y + 1 ))
                              addOrUpdateNode( pathnode1, pathnode1.x - 1, pathnode1.y + 1, 1 );
                        if( isWalkable( pathnode1.x + 1, pathnode1.y + 1 ))
                              addOrUpdateNode( pathnode1, pathnode1.x + 1, pathnode1.y + 1, 1 );
                  }
                  // Moves the expanded node from open to closed. Removal matches by coordinates
                  // and drops only the first match.
                  closedNodes.addElement( pathnode1 );
                  for( int j1 = 0; j1 < openNodes.size(); j1++)
                  {
                        if(((PathNode)openNodes.elementAt( j1 )).x != pathnode1.x || ((PathNode)openNodes.elementAt( j1 )).y != pathnode1.y)
                              continue;
                        openNodes.removeElementAt( j1 );
                        break;
                  }

            } while(true);
      }

      /**
       * Adds the cell (x, y) as a child of pathnode, or reparents an existing open node when this
       * route is cheaper. Cells already closed are ignored.
       */
      private void addOrUpdateNode( PathNode pathnode, int x, int y, int moveKind )
      {
            boolean flag = false;
            int cost = 0;
            // Both move kinds cost 10, so orthogonal and diagonal steps weigh the same.
            if( moveKind == 0)
                  cost = pathnode.pathCost + 10;
            else
            if( moveKind == 1)
                  cost = pathnode.pathCost + 10;
            for( int i1 = 0; i1 < closedNodes.size(); i1++)
            {
                  if(((PathNode)closedNodes.elementAt( i1 )).x != x || ((PathNode)closedNodes.elementAt( i1 )).y != y)
                        continue;
                  flag = true;
                  break;
            }

            if( !flag)
            {
                  PathNode pathnode2 = null;
                  for( int k1 = 0; k1 < openNodes.size(); k1++)
                  {
                        if(((PathNode)openNodes.elementAt( k1 )).x != x || ((PathNode)openNodes.elementAt( k1 )).y != y)
                              continue;
                        pathnode2 = (PathNode)openNodes.elementAt( k1 );
                        break;
                  }

                  if( pathnode2 != null)
                  {
                        // Only a strictly cheaper route replaces the parent; on a tie the
                        // first-found parent stays.
                        if( pathnode2.pathCost > cost)
                        {
                              pathnode2.parent = pathnode;
                              pathnode2.pathCost = cost;
                              pathnode2.totalCost = cost + pathnode2.heuristic;
                        }
                  } else
                  {
                        PathNode pathnode3 = new PathNode();
                        pathnode3.parent = pathnode;
                        pathnode3.pathCost = cost;
                        pathnode3.heuristic = heuristic( x, y );
                        pathnode3.totalCost = pathnode3.pathCost + pathnode3.heuristic;
                        pathnode3.x = x;
                        pathnode3.y = y;
                        openNodes.addElement( pathnode3 );
                  }
            }
      }

      private int heuristic( int x, int y )
      {
            // Manhattan distance in cells: from (0, 0) to a target at (3, 4) it gives 7. One step
            // covers at most 2 of this distance and costs 10, so the estimate never exceeds the
            // true remaining cost.
            return Math.abs( targetX - x ) + Math.abs( targetY - y );
      }

      private boolean isWalkable( int x, int y )
      {
            // The first map index is x, bounded by mapHeight; the second is y, bounded by
            // mapWidth. This matches the map[x][y] lookup.
            if( x < 0 || x >= mapHeight)
                  return false;
            if( y < 0 || y >= mapWidth)
                  return false;
            return map[x][y] == freeCell;
      }
}
