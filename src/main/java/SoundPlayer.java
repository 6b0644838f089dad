import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI resource at a time through an MMAPI Player. Where the phone has no sound line,
 * every call simply does nothing.
 */
public class SoundPlayer
{
  Player player;

  /** Loads the track; loopCount -1 repeats it forever. */
  public void load(String path, int loopCount)
  {
    release();
    try
    {
      InputStream in = getClass().getResourceAsStream(path);
      player = Manager.createPlayer(in, "audio/midi");
      player.realize();
      player.prefetch();
      player.setLoopCount(loopCount);
    }
    catch (Exception e)
    {
      System.out.println("加载音乐<" + path + ">失败");
      player = null;
    }
  }

  public void play()
  {
    try
    {
      if (player != null) {
        player.start();
      }
    }
    catch (Exception e) {}
  }

  public void play(String path, int loopCount)
  {
    load(path, loopCount);
    play();
  }

  /** Stops and rewinds, so the next play starts the track over. */
  public void stop()
  {
    pause();
    try
    {
      if (player != null) {
        player.setMediaTime(0);
      }
    }
    catch (Exception e) {}
  }

  /** Stops where it is, so the next play goes on from there. */
  public void pause()
  {
    try
    {
      if (player != null) {
        player.stop();
      }
    }
    catch (Exception e) {}
  }

  public void release()
  {
    if (player != null)
    {
      player.close();
      player = null;
    }
  }

  public void mute()
  {
    setMute(true);
  }

  public void unmute()
  {
    setMute(false);
  }

  private void setMute(boolean mute)
  {
    if (player != null)
    {
      VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
      if (volume != null) {
        volume.setMute(mute);
      }
    }
  }
}
