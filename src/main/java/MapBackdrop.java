/*
 * Draws a stage's scrolling background and builds the lists of stage props for one background mode
 * and layer. The constructor loads only the background images its mode needs, and `owner` must be
 * assigned before `computeBounds`, `drawBackdrop` or `drawLayer` run, since each reads
 * `owner.worldSheets[stageIndex]`. `drawBackdrop` paints the back images with `drawTiledImage` and
 * then the layer's even frame, while `drawLayer` adds the odd frame in mode 0. `buildObjects`
 * reads placement data for the current mode and layer and splits the props between the shared
 * `GameCanvas.propsBehind` and `GameCanvas.propsInFront` lists by their y position.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapBackdrop 
{
	int mapWidth = 0; //地图实际宽度
	int mapHeight = 0; //地图实际高度
	
	/**
	 * Never assigned in this class, so the caller sets it after construction.
	 */
	GameCanvas owner;
	int stageIndex; //地图索引
	int mode; //场景背景模式
	int level; //场景层
	
	/* 背景 */
	
	Image backdrop0;
	Image backdrop1;
	Image backdrop2;
	Image backdrop3;
	Image backdrop4;
	Image backdrop5;
	Image backdrop6;
	int bottomLimit = 120;
	int timer;
	int offsetY; 
	
	int speed;
	
	/**
	 * Only the images for the given style are loaded, so the other backdrop fields stay null; any
	 * other style loads none. Styles 3 and 5 share the same image.
	 */
	public MapBackdrop(int sheetIndex, int style, int levelIndex, int speed)
	{
		stageIndex = sheetIndex;
		mode = style;
		level = levelIndex;
		switch(mode)
		{
			case 0:
				backdrop0 = ImageUtil.loadImage("/mapBack0.png");
				break;
			case 1:
				backdrop1 = ImageUtil.loadImage("/mapBack1.png");
				backdrop2 = ImageUtil.loadImage("/mapBack2.png");
				break;
			case 2:
				backdrop3 = ImageUtil.loadImage("/mapBack3.png");
				break;
			case 3:
				backdrop4 = ImageUtil.loadImage("/mapBack4.png");
				break;
			case 4:
				backdrop5 = ImageUtil.loadImage("/mapBack5.png");
				backdrop6 = ImageUtil.loadImage("/mapBack6.png");
				
				break;
			case 5:
				backdrop4 = ImageUtil.loadImage("/mapBack4.png");
				break;	
			default:
				break;	
		}
		
		this.speed = speed;
	}
	
	/**
	 * Size is the width and height of the rectangle held at indices 4 to 7 of frame 0's rect data
	 * in the stage sheet.
	 */
	public void computeBounds()
	{
		if(mode != 3)
		{
			mapWidth = owner.worldSheets[stageIndex].frameRects[0][6] - owner.worldSheets[stageIndex].frameRects[0][4];
			mapHeight = owner.worldSheets[stageIndex].frameRects[0][7] - owner.worldSheets[stageIndex].frameRects[0][5];
		}
		else
		{
			mapWidth = owner.worldSheets[stageIndex].frameRects[0][6] - owner.worldSheets[stageIndex].frameRects[0][4];
			mapHeight = owner.worldSheets[stageIndex].frameRects[0][7] - owner.worldSheets[stageIndex].frameRects[0][5];
		}
	}
	
	/**
	 * The offset is divided by 4, so the image scrolls at a quarter of camera speed. Drawing a
	 * second copy one image width to the right fills the gap left when the first copy is shifted
	 * left.
	 */
	void drawTiledImage(int offset, int y, Graphics g, Image img) //横向连续绘制两张背景图
	{
		try
		{
			// Example: cameraX 500 and width 240 give -500/4 = -125, and -125 % 240 = -125, so the
			// copies land at -125 and 115.
			int realOffset = offset/4 % img.getWidth();
			g.drawImage(img, realOffset, y, 0);
			g.drawImage(img, realOffset + img.getWidth(), y, 0);
		}
		catch(Exception e)
		{
			System.out.println("加载图片失败" + img);
		}
	}
	
	/**
	 * The layers of a level come in pairs: `drawBackdrop` draws the even frame (level*2) and this
	 * draws the odd frame on top, but only in mode 0.
	 */
	protected void drawLayer(int offsetX, int offsetY, Graphics g)
	{
		switch(mode)
		{
			case 0:
				owner.worldSheets[stageIndex].drawFrame(offsetX, offsetY, level*2+1, 0, 0, g);
				break;
		}
	}
	
	public void drawBackdrop(Graphics g)
	{
		switch(mode)
		{
		case 0:
			drawTiledImage(-GameCanvas.cameraX, 0, g, backdrop0);
			// This frame moves one pixel per 100 of camera travel and is offset 50 right, so it
			// stays almost fixed behind the nearer layer.
			owner.worldSheets[stageIndex].drawFrame(-GameCanvas.cameraX/100+50, 80, 8, 0, 0, g);
			owner.worldSheets[stageIndex].drawFrame(-GameCanvas.cameraX, 100, level*2, 0, 0, g);
			break;
			
		case 1:
			// The clip is reset and the whole screen is filled with a solid colour before the
			// images, because this mode's images do not cover every pixel.
			g.setColor(50,69,64);
			g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
			g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
			drawTiledImage(-GameCanvas.cameraX, 0, g, backdrop1);
			drawTiledImage(-GameCanvas.cameraX, 130, g, backdrop2);
			owner.worldSheets[stageIndex].drawFrame(-GameCanvas.cameraX, 0, level*2, 0, 0, g);
			break;
			
		case 2:
			drawTiledImage(-GameCanvas.cameraX, 0, g, backdrop3);
			owner.worldSheets[stageIndex].drawFrame(-GameCanvas.cameraX, 0, level*2, 0, 0, g);
			break;
		
		case 3:
			drawTiledImage(-GameCanvas.cameraX, 0, g, backdrop4);
			owner.worldSheets[stageIndex].drawFrame(-GameCanvas.cameraX, 0, level*2, 0, 0, g);
			break;
			
		case 4:
			drawTiledImage(-GameCanvas.cameraX, 10, g, backdrop5);
			drawTiledImage(-GameCanvas.cameraX, 119, g, backdrop6);
			owner.worldSheets[stageIndex].drawFrame(-GameCanvas.cameraX, 0, level*2, 0, 0, g);
			break;
			
		case 5:
			drawTiledImage(-GameCanvas.cameraX, 0, g, backdrop4);
			owner.worldSheets[stageIndex].drawFrame(-GameCanvas.cameraX, 0, level*2, 0, 0, g);
			break;
		}
	}
	
	/**
	 * Both shared lists are emptied first, so calling this again replaces the props instead of
	 * adding duplicates.
	 */
	protected void buildObjects()
	{
		if(GameCanvas.propsBehind.size() > 0)
			GameCanvas.propsBehind.removeAllElements();
		
		if(GameCanvas.propsInFront.size() > 0)
			GameCanvas.propsInFront.removeAllElements();
		
		// Each prop takes 5 shorts: x, y, frame index, frame counter, and a flag where 0 means
		// true.
		short[] objectData = StageData.entityPlacements[mode][level];
		
		for(int i = 0; i < objectData.length; i += 5) //每个物体占5个数据
		{
			addObject(objectData[i + 0], objectData[i + 1], (byte)objectData[i + 2], (byte)objectData[i + 3], objectData[i + 4] == 0);
		}
	}
	
////////////////////////////////////
	
	protected void addObject(short x, short y, byte frameIndex, byte frameCounter, boolean visible)
	{
		Arrow obj;
		obj = new Arrow("/props");
		initAndAddObject(x, y, frameIndex, frameCounter, visible, obj);
	}
	
	/**
	 * The flag is stored in `facingRight`, and the hit box is updated only after position and
	 * frame are set.
	 */
	private void initAndAddObject(short x, short y, byte frameIndex, byte frameCounter, boolean visible, Arrow obj)
	{
		obj.x = x;
		obj.y = y;
		obj.frameIndex = frameIndex;
		obj.frameCounter = frameCounter;
		obj.facingRight = visible;
		obj.updateHitBox();
		
		//按y坐标分到不同的绘制列表
		int targetY = 50;
		// The dividing line is y 50 in modes 0 and 3, 90 in modes 1 and 2, 80 in mode 4 and 60 in
		// mode 5.
		switch(mode)
		{
			case 1:
				targetY = 90;
				break;
			case 2:
				targetY = 90;
				break;
			case 4:
				targetY = 80;
				break;
			case 5:
				targetY = 60;
				break;
		}
		// Example in mode 4: a prop at y 81 goes in front, while one at y 80 goes behind because
		// the test is strict.
		if(obj.y > targetY)
		{
			if(GameCanvas.propsInFront == null)
				GameCanvas.propsInFront = new Vector();
			GameCanvas.propsInFront.addElement(obj);
		}
		else
		{
			if(GameCanvas.propsBehind == null)
				GameCanvas.propsBehind = new Vector();
			GameCanvas.propsBehind.addElement(obj);
		}
		
	}
	
	
	
	
}
