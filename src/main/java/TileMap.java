/*
 * Draws a tile map from a grid of tile numbers and a tileset image, following the GameCanvas
 * camera. The constructor takes the grid and cell size from a DataReader and fixes the clip to the
 * screen size. drawTiles visits only the cells the screen overlaps and leaves the clip at the full
 * screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

	int rows;

	int cols;

	int cellWidth;

	int cellHeight;

	int clipWidth;

	int clipHeight;

	byte[][] tiles;

	protected Image tileset;

	//（像素）地图宽度,高度
	int mapWidth, mapHeight;

	public TileMap(DataReader dr, Image tileset) {
		tiles = dr.getTable(0);
		this.tileset = tileset;
		cols = tiles[0].length;
		rows = tiles.length;
		// Values entry 1 holds cell width then height. All grid rows are taken to be as long as
		// row 0.
		cellWidth = dr.getValues(1)[0];
		cellHeight = dr.getValues(1)[1];
		clipWidth = GameCanvas.screenWidth;
		clipHeight = GameCanvas.screenHeight;
		mapWidth = cols * cellWidth;
		mapHeight = rows * cellHeight;
	}

	public void drawTiles(Graphics pGraphics) {
		if (pGraphics == null)
			throw new NullPointerException();
		int offsetX = -GameCanvas.cameraX;
		int offsetY = -GameCanvas.cameraY;
		int right = offsetX + cols * cellWidth;
		int bottom = offsetY + rows * cellHeight;
		int screenW = clipWidth;
		int screenH = clipHeight;
		// Camera at 50 with 16-pixel cells skips the first 3 columns. With a 176-pixel screen,
		// lastCol is (175+50)/16=14.
		int firstCol = 0 > offsetX ? (0 - offsetX) / cellWidth : 0;
		int firstRow = 0 > offsetY ? (0 - offsetY) / cellHeight : 0;
		int lastCol = screenW >= right ? cols - 1 : (screenW - 1 - offsetX) / cellWidth;
		int lastRow = screenH >= bottom ? rows - 1 : (screenH - 1 - offsetY) / cellHeight;

		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				// Tile bytes are signed, so only values 1 to 127 are drawn, and 0 stays empty.
				if (tiles[row][col] > 0) {
					pGraphics.setClip(offsetX + col * cellWidth, offsetY + row
							* cellHeight, cellWidth, cellHeight);
					int tilesPerRow = tileset.getWidth() / cellWidth;
					// Tile v is tileset cell v-1 in row-major order. With a 64-pixel-wide tileset
					// and 16-pixel cells, v=6 is row 1, column 1. The cell clip then lets the
					// whole tileset draw through with anchor 20 (TOP|LEFT).
					int tileRow = (tiles[row][col] - 1) / tilesPerRow;
					int tileCol = (tiles[row][col] - 1) % tilesPerRow;
					pGraphics.drawImage(tileset, offsetX + col * cellWidth - tileCol
							* cellWidth, offsetY + row * cellHeight - tileRow
							* cellHeight, 20);
				}
			}
		}
		pGraphics.setClip(0, 0, clipWidth, clipHeight);
	}
}
