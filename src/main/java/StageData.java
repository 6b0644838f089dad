/**
 * The levels of every world: who is placed where, the sections of each map, the props, and the
 * key help.
 */
public class StageData
{
  /** [world][level][row]: a Fighter params row (sprite, tile x, tile y, -, action, direction, kind, range, hp, cooldown, points). */
  int[][][][] stageSpawnTable = {};
  /** [world][level][section]: cameraMin, right bound, the frameTick that opens the next section. */
  static int[][][][] mapLayoutTable = {};
  /** [mode][level]: records of 5 (x, y, animation, frameCounter, flag 0 = facing right). */
  static short[][][] entityPlacements = {};
  String keyHelpText = "";
}
