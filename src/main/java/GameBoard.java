//represents the grid of the game and other variables
public final class GameBoard {
    
    byte[][] grid = new byte[10][6];
    int originX;
    int originY;
    int cellWidth;
    int cellHeight;
    PathFinder pathFinder;
    
    GameBoard() {
        pathFinder = new PathFinder();
    }
    
    public final void render() {
        pathFinder.setMap(grid, grid[0].length, grid.length);
        pathFinder.findPath(originY, originX, cellHeight, cellWidth);
    }
}
