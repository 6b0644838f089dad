/*
 * Drives the front menu and its sub-screens through a single state value: -1 shows the menu, and
 * any other value is the menu entry that opened it. keyPressed moves menuIndex through entries 0
 * to 6 with wrap-around, and fire either flips GameCanvas.soundOn for entry 3 or sets state to
 * menuIndex. paint then draws state 2 as a page with two soft-key choices, 4 and 5 as scrolling
 * help and credits text, and 6 through the canvas exit dialog; states 0 and 1 have no case in
 * either method. The scrolling screens step subState from 0 to 1, wait for the right soft key to
 * set 2, and return to the menu on the next paint.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InfoScreen
{
  SpriteSheet sprites;
  MainMIDlet midlet;
  boolean toggled;
  int animIndex;
  int timer = 0;
  /**
   * Pixels the help or credits text has scrolled; reset on leaving a scrolling screen.
   */
  int scrollOffset;
  int stepCount;
  
  int frameIndex = 0;
  /**
   * Scrolling screens use 0 for the first frame, 1 while showing and 2 while leaving.
   */
  int subState = 0;
  
  Image background;
  int state = -1;
  int menuIndex;
  GameCanvas canvas;
  WrappedText helpText;
  WrappedText creditsText;
  String helpString = "    $ 【  历 史 背 景  】$/中平六年,汉灵帝死,董卓被私召入京.随后率军进入洛阳,并领何进所属部曲,又使吕布杀执金吾丁原,并吞其众.由此势力大盛,得以据兵擅政.王允想除掉董卓,苦思不得其计.苦闷间瞧见貂蝉天姿国色,于是心生一计.先将貂蝉许配给吕布,后又故意让董卓见到貂蝉.董卓自见貂禅后,寝食难安.便命令手下将貂禅掳走.至此吕布与董卓关系决裂../  $ 【  游 戏 操 作  】 $/ 2键或上键：向上/8键或下键：向下/4键或左键：向左/6键或右键：向右/5键或确定键：确定和攻击/0键：必杀/*键：切换弓箭/#键：切换十字刃/左软键：系统菜单";
  String creditsString = "代理发行商：/Example/Publisher/开发商：/Example Studio/版本：1.0/客服电话：/10000000000/客服邮箱：/support@/mail.example//Example Studio为幻世三国吕布传的软件著作权人,Example Studio授权Example Publisher,在中国大陆从事本游戏的商业运营,Example Publisher同时负责处理本游戏的运营的相关客户服务及技术支持";
  boolean toggled0;
  
  public InfoScreen(SpriteSheet spriteSheet, MainMIDlet mainMidlet, GameCanvas gameCanvas)
  {
    midlet = mainMidlet;
    sprites = spriteSheet;
    canvas = gameCanvas;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    helpText = new WrappedText(font);
    // Help wraps 20 pixels narrower than the screen, credits 40, matching their different x
    // positions in paint.
    helpText.setText(helpString, GameCanvas.screenWidth - 20, 0);
    creditsText = new WrappedText(font);
    creditsText.setText(creditsString, GameCanvas.screenWidth - 40, 0);
  }
  
  public void paint(Graphics graphics)
  {
    switch (state)
    {
    case -1: 
      sprites.drawFrame(GameCanvas.centerX + 5, GameCanvas.centerY + 15, 3, 0, 0, graphics);
      // frameIndex cycles through the length of animation animIndex.
      frameIndex += 1;
      if (frameIndex >= sprites.animFrames[animIndex].length) {
        frameIndex = 0;
      }
      // Animation 1 or 2 shows the same menuIndex entry, picked by the soundOn flag that menu
      // entry 3 flips.
      if (!GameCanvas.soundOn) {
        sprites.drawFrame(GameCanvas.centerX, GameCanvas.centerY + 20, 1, menuIndex, 0, graphics);
      } else {
        sprites.drawFrame(GameCanvas.centerX, GameCanvas.centerY + 20, 2, menuIndex, 0, graphics);
      }
      break;
    case 2: 
      graphics.drawImage(canvas.backgroundImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      
      // The two labels at the bottom corners match the soft keys keyPressed handles in state 2.
      graphics.setColor(-1);
      graphics.drawString("更多精彩游戏", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight >> 1) - 20, canvas.TOP_CENTER_ANCHOR);
      graphics.drawString("尽在游戏频道", GameCanvas.screenWidth / 2, GameCanvas.screenHeight >> 1, canvas.TOP_CENTER_ANCHOR);
      graphics.drawString("wap.games.example", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight >> 1) + 20, canvas.TOP_CENTER_ANCHOR);
      graphics.drawString("是", 4, GameCanvas.screenHeight - 4, canvas.BOTTOM_LEFT_ANCHOR);
      graphics.drawString("否", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 4, canvas.BOTTOM_RIGHT_ANCHOR);
      break;
    case 6: 
      canvas.drawExitDialog(graphics);
      break;
    case 5: 
      graphics.setColor(0);
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      ImageUtil.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -872415232);
      // The first paint of a scrolling screen only draws the fill; the text starts on the next
      // one.
      if (subState == 0) {
        subState = 1;
      } else if (subState == 1) {
        graphics.setColor(16777215);
        graphics.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight - 4, canvas.BOTTOM_RIGHT_ANCHOR);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The text starts at y 60 and moves up one pixel per paint; it loops after three times the
        // string length, e.g. 301 paints for 100 characters.
        creditsText.drawAlignedClipped(graphics, GameCanvas.centerX, 60 - scrollOffset, 20, 60, GameCanvas.screenHeight - 120, 1);
        scrollOffset += 1;
        if (scrollOffset > creditsString.length() * 3) {
          scrollOffset = 0;
        }
      } else if (subState == 2) {
        // Leaving resets the step state and shows the menu again on the same paint.
        stepCount = 0;
        subState = 0;
        state = -1;
      }
      break;
    case 4: 
      graphics.setColor(0);
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      ImageUtil.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -872415232);
      if (subState == 0) {
        subState = 1;
      } else if (subState == 1) {
        graphics.setColor(16777215);
        graphics.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight - 4, canvas.BOTTOM_RIGHT_ANCHOR);
        
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        helpText.drawAlignedClipped(graphics, 10, 60 - scrollOffset, 20, 60, GameCanvas.screenHeight - 120, 0);
        
        scrollOffset += 1;
        // The help scroll loops after helpString length + 200 frames.
        if (scrollOffset > helpString.length() + 200) {
          scrollOffset = 0;
        }
      } else if (subState == 2) {
        stepCount = 0;
        subState = 0;
        state = -1;
      }
      break;
    }
  }
  
  public void keyPressed(int keyCode)
  {
    switch (state)
    {
    case -1: 
      switch (keyCode)
      {
      case GameCanvas.KEY_4: 
      case GameCanvas.KEY_LEFT: 
        // Index wraps in both directions, e.g. left from 0 goes to 6.
        menuIndex -= 1;
        if (menuIndex < 0) {
          menuIndex = 6;
        }
        break;
      case GameCanvas.KEY_6: 
      case GameCanvas.KEY_RIGHT: 
        menuIndex += 1;
        if (menuIndex > 6) {
          menuIndex = 0;
        }
        break;
      case GameCanvas.KEY_5: 
      case GameCanvas.KEY_FIRE: 
        // Menu entry 3 toggles a setting in place; the others open their screen
        if (menuIndex == 3)
        {
          GameCanvas.soundOn = !GameCanvas.soundOn;
          toggled = true;
        }
        else
        {
          // Only entries 2, 4, 5 and 6 have a screen drawn by paint.
          state = menuIndex;
        }
        break;
      }
      break;
    case 2: 
      if (keyCode == GameCanvas.KEY_SOFT_LEFT) {
        try
        {
          // A ConnectionNotFoundException is only printed, and state stays 2.
          midlet.platformRequest("http://wap.games.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
        }
        catch (ConnectionNotFoundException e)
        {
          e.printStackTrace();
        }
      } else if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
        state = -1;
      }
      break;
    case 4: 
    case 5: 
      if (subState == 1) {
        // Keys are ignored until the text is showing; setting subState 2 makes the next paint
        // return to the menu.
        if (keyCode == GameCanvas.KEY_SOFT_RIGHT)
        {
          subState = 2;
          scrollOffset = 0;
        }
      }
      break;
    case 6: 
      if (keyCode == GameCanvas.KEY_SOFT_LEFT) {
        // Left soft key quits through the midlet; right returns to the menu.
        midlet.quit();
      } else if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
        state = -1;
      }
      break;
    }
  }
}
