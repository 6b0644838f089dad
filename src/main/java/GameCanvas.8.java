/*
 * Draws a mission-complete screen and pauses the game when the canvas is hidden. Each call to
 * paintEndScreen advances the animation: two red title words slide toward each other by 10 pixels
 * per paint until the first reaches centerX - 40. After that, four labelled stats are drawn, and
 * each counts up by one step per paint toward its target. How fast this plays depends on how often
 * the canvas is repainted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
  static boolean active2 = true;
  static boolean isLoaded = false;
  static int screenWidth = 240;
  static int screenHeight = 320;
  /**
   * These are fixed at half of the 240x320 defaults and do not follow the real canvas size.
   */
  static int centerX = 120;
  static int centerY = 160;
  SoundPlayer music;
  int level;
  int counter;
  int timerDuration;
  int levelEnd;
  // x of the first sliding title word
  int preLoaded_counterTemp;
  // x of the second sliding title word
  int completeTextX;
  int eliminatedEnemiesNumber;
  int totalPointsEarned;
  int Cap1;
  int Cap2;
  boolean frozen;

  /**
   * Ecran fin
   */
  public void paintEndScreen(Graphics g) {
	  g.setColor(0x000000);  // black background
	  g.setClip(0, 0, screenWidth, screenHeight);
	  g.fillRect(0, 0, screenWidth, screenHeight);
	  
	  g.setColor(0xFF0000);  // red text
	  g.drawString("任务", this.preLoaded_counterTemp, centerY - 40, 0);
	  g.drawString("完成", this.completeTextX, centerY - 40, 0);
	  // For example, with centerX at 120 and the first word starting at 0, the words move for 8
	  // paints until the word reaches 80, then the stats appear.
	  if (this.preLoaded_counterTemp < centerX - 40)
	  {
		  this.preLoaded_counterTemp += 10;
		  this.completeTextX -= 10;
	  }
	  else
	  {
		  g.setColor(0xFF0000);  // red text
		  g.drawString("杀死敌人数目", 40, centerY, 0);
		  g.drawString("获得奖励积分", 40, centerY + 20, 0);
		  g.drawString("主角死亡次数", 40, centerY + 40, 0);
		  g.drawString("主角续命次数", 40, centerY + 60, 0);
		  
		  g.setColor(0xFFFFFF);  // white text
		  g.drawString(""+this.eliminatedEnemiesNumber, 160, centerY, 0);
		  g.drawString(""+this.totalPointsEarned, 160, centerY + 20, 0);
		  // The death-count row shows Cap2, which counts up to timerDuration, and the continue row
		  // shows Cap1, which counts up to levelEnd.
		  g.drawString(""+this.Cap2, 160, centerY + 40, 0);
		  g.drawString(""+this.Cap1, 160, centerY + 60, 0);
		  if (this.Cap2 < this.timerDuration) {this.Cap2 ++;}
		  if (this.Cap1 < this.levelEnd) {this.Cap1 ++;}
		  
		  // count the kills and points up to the level's totals
		  switch (this.level) {
		  		case 0: 
					if (this.eliminatedEnemiesNumber < 78) {this.eliminatedEnemiesNumber ++;}
	      			// Points rise by 100 per paint, so starting from 0 they land exactly on 8800
	      			// after 88 paints.
	      			if (this.totalPointsEarned < 8800) {this.totalPointsEarned += 100;}
	      			break;
		  		case 1: 
					if (this.eliminatedEnemiesNumber < 80) {this.eliminatedEnemiesNumber ++;}
      				if (this.totalPointsEarned < 9000) {this.totalPointsEarned += 100;}
      				break;
		  		case 2: 
					if (this.eliminatedEnemiesNumber < 62) {this.eliminatedEnemiesNumber ++;}
	      			if (this.totalPointsEarned < 7200) {this.totalPointsEarned += 100;}
	      			break;
		  		case 3: 
					if (this.eliminatedEnemiesNumber < 85) {this.eliminatedEnemiesNumber ++;}
      				if (this.totalPointsEarned < 9500) {this.totalPointsEarned += 100;}
      				break;
		  		case 4: 
					if (this.eliminatedEnemiesNumber < 57) {this.eliminatedEnemiesNumber ++;}
	      			if (this.totalPointsEarned < 7700) {this.totalPointsEarned += 100;}
	      			break;
		  		case 5: 
					if (this.eliminatedEnemiesNumber < 88) {this.eliminatedEnemiesNumber ++;}
	      			if (this.totalPointsEarned < 9800) {this.totalPointsEarned += 100;}
	      			break;
		  		// For levels outside 0 to 5, kills and points stay where they are.
		  		default:
		  			break;
		  }
	  }
  }

  protected void hideNotify() {
    super.hideNotify();
    // Music is paused only once isLoaded is set, but frozen is always set.
    if (isLoaded) {
      this.music.pause();
    }
    this.frozen = true;
  }
}
