//represents the grid of the game and other variables
public final class GameBoard {
    
    byte[][] grid = new byte[10][6];
    int startX;
    int startY;
    int targetX;
    int targetY;
    PathFinder path;
    
    GameBoard() {
        path = new PathFinder();
    }
    
    public final void findPath() {
        path.setMap(grid, grid[0].length, grid.length);
        path.findPath(startY, startX, targetY, targetX);
    }
}
