/*
 * Runs one frame of game logic for the player, the enemies, the soldiers and the thrown or spawned
 * effect actors. update drives the player through integer action codes. Its input is focusIndex,
 * and it reads counters that the enemy methods fill in: bumpCount, target, the hit-bubble fields
 * and the grace flag. updateEnemy, updateSoldier and updateEffect each advance one Fighter from
 * actors. They make random, distance-based choices and register hits both ways. Most actions wait
 * for animDone before chaining to the next, and defeated actors are removed from actors after
 * their flags are added to score.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// Per-frame logic that drives the player, the enemies and the spawned effects.
public class GameCanvas extends Canvas implements Runnable {
    static boolean active = true;
    /**
     * Action codes for some of the switch cases below; the other cases use bare numbers, so 3, 4,
     * 5, 7, 8 and 21 must stay in step with these names.
     */
    private static final int STA_MOVE = 3;
    private static final int STA_WALK = 4;
    private static final int STA_KICK = 5;
    private static final int STA_ATK_A = 7;
    private static final int STA_ATK_B = 8;
    private static final int STA_SPECIAL = 21;
    /**
     * The player is clamped to the visible strip from cameraX + 20 to cameraX + screenWidth - 20;
     * with cameraX 100 and the default width of 240, that is 120 to 320.
     */
    static int screenWidth = 240;
    static int cameraX;

    int frameCounter;
    int state;

    /**
     * Direction input read by update: 2 gives velocity (0, -6), 8 gives (0, 6), 4 faces direction
     * 0 with (-10, 0), 6 faces direction 1 with (10, 0), and 0 stops a moving player.
     */
    public int focusIndex;
    /**
     * worldIndex and level pick the special cases: world 0 level 1 mirrors damage onto
     * cursorSprite, world 2 level 0 respawns the player in action 1, and world 4 ends defeated
     * soldiers in action 16.
     */
    int worldIndex;
    int level;
    Fighter player;
    /**
     * When set while a combo step 13, 14 or 15 is playing, that step chains into the next one; it
     * is cleared at the end of every step, so each step needs fresh input.
     */
    boolean attackQueued;
    int score;
    int animFrame;
    Vector actors;
    Random random;
    /**
     * World-space bounds for knocked-back enemies, which are kept 20 pixels inside cameraMin and
     * levelWidth, not inside the screen.
     */
    int cameraMin;
    int levelWidth;
    int frameCounter2;
    int frameTick;
    /**
     * Hit-bubble state: every hit the player lands sets attackPhase to 1, raises bubbleValue and
     * zeroes bubbleDone and bubbleFrame; update then counts bubbleDone and sets attackPhase to 2
     * once it passes 5.
     */
    int bubbleFrame;
    int bubbleValue;
    int attackPhase;
    int bubbleDone;
    boolean fired;

    int checkpoint;
    boolean firstFrame;
    int comboBonus;
    /**
     * Counts enemy attacks that landed on the player; once it exceeds 5, the next end of hit stun
     * turns into a full knockdown (action 7) and the count restarts.
     */
    int bumpCount;
    Fighter cursorSprite;
    /**
     * Counts the player's hits on soldiers. It is a single field on the game, so hits on any
     * soldier add to it, and the next stunned soldier resets it when it goes past 5.
     */
    int hitCounter;
    int lives;
    /**
     * The Fighter the player carries; spareH is its remaining uses, and actions 12, 20 and 26 each
     * spend one, dropping the target when spareH reaches 0.
     */
    Fighter target;
    /**
     * One-shot pickups consumed at the end of action 24 or 25, checked in the order blue, red,
     * yellow: blue gives a target in action 16 with 3 uses, red gives 17 with 3, and yellow gives
     * 19 with 1.
     */
    boolean hasRedKey;
    boolean hasBlueKey;
    boolean hasYellowKey;
    /**
     * Set on frame 6 of action 12: the dash goes 120 pixels from the player's current x in the
     * facing direction, on the player's current row.
     */
    boolean dashing;
    int dashTarget;
    int dashY;
    /**
     * Guards handleHit so that the switch of an enemy to action 7 at exactly 600 happens once per
     * game object.
     */
    boolean hasTarget;
    /**
     * Grace after a knockdown. While this is true, enemy and soldier attacks skip the player;
     * invulnerableTimer counts the frames until it clears.
     */
    boolean hasPendingInput;
    int invulnerableTimer;
    /**
     * Incremented each time action 32 consumes a life.
     */
    int bossTimer;

    /**
     * Advances the player one frame. The grace and bubble timers are ticked first, and then the
     * code dispatches on player.action. Action codes with no case here are left running unchanged.
     */
    public void update() {
        // the grace period after being knocked down lasts 26 frames
        if (hasPendingInput) {
            invulnerableTimer++;
            // The counter is compared after it is incremented, so grace clears on the 27th update
            // after it was armed; from 26 it goes to 27, then to 0.
            if (invulnerableTimer > 26) {
                invulnerableTimer = 0;
                hasPendingInput = false;
            }
        }
        if (bubbleValue > 0) {
            bubbleDone++;
            // More than 5 means the sixth update with no new hit, because every landed hit resets
            // bubbleDone to 0.
            if (bubbleDone > 5) {
                attackPhase = 2;
            }
        }
        // Idle actions pair with moving ones: 0 with 3, 1 with 4, 30 with 28 and 31 with 29. The
        // 30/31 and 28/29 pairs are the ones used while a target of action 17 or 19 is carried.
        switch (player.action) {
            case 0: // '\0'
            case 1: // '\001'
            case 30: // '\036'
            case 31: // '\037'
                // Only the four directions switch to the moving action and set a velocity; any
                // other nonzero focusIndex leaves the idle player untouched.
                if (focusIndex == 2 || focusIndex == 8 || focusIndex == 4 || focusIndex == 6) {
                    if (player.action == 0) {
                        player.setAction(3);
                    } else if (player.action == 1) {
                        player.setAction(4);
                    } else if (player.action == 30) {
                        player.setAction(28);
                    } else if (player.action == 31) {
                        player.setAction(29);
                    }
                }
                if (focusIndex == 2) {
                    // Vertical steps are 6 and horizontal steps are 10; direction 0 is negative x,
                    // the same value enemies copy into counter to push the player left.
                    player.setVelocity(0, -6);
                } else if (focusIndex == 8) {
                    player.setVelocity(0, 6);
                } else if (focusIndex == 4) {
                    player.setDirection(0);
                    player.setVelocity(-10, 0);
                } else if (focusIndex == 6) {
                    player.setDirection(1);
                    player.setVelocity(10, 0);
                }
                break;

            case 3: // '\003'
            case 4: // '\004'
            case 28: // '\034'
            case 29: // '\035'
                // Velocity is never changed in this case, so pressing a new direction while
                // already moving keeps the old velocity until focusIndex returns to 0 and the idle
                // case reads the input again.
                player.move();
                if (focusIndex == 0) {
                    if (player.action == 3) {
                        player.setAction(0);
                    } else if (player.action == 4) {
                        player.setAction(1);
                    } else if (player.action == 28) {
                        player.setAction(30);
                    } else if (player.action == 29) {
                        player.setAction(31);
                    }
                }
                break;

            // Action 5 is hit stun, which enemy attacks set. When the animation ends, the player
            // either falls into a knockdown or goes back to the idle action that matches the
            // carried target.
            case 5: // '\005'
                if (player.animDone) {

                    // Example: the sixth landed hit makes bumpCount 6, so this stun ends in action
                    // 7 rather than idle, and the count restarts.
                    if (this.bumpCount > 5) {
                        this.bumpCount = 0;
                        player.setAction(7);

                    } else if (this.target != null) {
                        // A carried target in action 16 or 17 returns the player to idle 30, and
                        // one in action 19 returns the player to 31, matching the idle chosen when
                        // that target was picked up.
                        if (this.target.action == 16
                                || this.target.action == 17) {
                            player.setAction(30);
                        } else if (this.target.action == 19) {
                            player.setAction(31);
                        } else if (this.target.action == 16
                                || this.target.action == 17) {
                            player.setAction(0);
                        }
                    } else player.setAction(0);
                }

                // Enemy hits subtract from player.timer. Going below zero forces a knockdown at
                // once, even mid-animation, and clamping to 0 lets action 7 see timer <= 0 when it
                // ends.
                if (player.timer < 0) {
                    player.timer = 0;
                    this.bumpCount = 0;
                    player.setAction(7);
                }
                break;

            case 6: // '\006'
                // Action 6 plays after a knockdown and hands over to 8, which in turn returns to
                // idle.
                if (player.animDone)
                    player.setAction(STA_ATK_B);
                break;
            case 7: // '\007'
                // Knockback direction comes from counter, which the hitting enemy sets to its own
                // direction: 0 pushes left and 1 pushes right, 10 pixels per frame. Example:
                // cameraX 100 and posX 125 go to 115, which is clamped to 120.
                if (player.counter == 0) {
                    player.posX -= 10;
                    if (player.posX - cameraX < 20)
                        player.posX = 20 + cameraX;
                } else
                if (player.counter == 1) {
                    player.posX += 10;
                    if (player.posX - cameraX > screenWidth - 20)
                        player.posX = (cameraX + screenWidth) - 20;
                }
                if (player.animDone) {
                    // Action 6 is the default. With lives left and timer used up, action 32
                    // replaces it; with no lives left and timer used up, state becomes 6 while the
                    // action stays 6.
                    player.setAction(6);
                    if (lives > 0) {
                        if (player.timer <= 0)
                            player.setAction(32);
                    } else {
                        if (player.timer <= 0) {
                            state = 6;
                        }
                    }
                }
                // The grace check at the top of update runs before this, so if grace lapses
                // mid-knockdown it is re-armed on the same frame. Grace therefore spans the whole
                // knockdown plus 27 frames after it.
                if (!hasPendingInput) {
                    hasPendingInput = true;
                    invulnerableTimer = 0;
                }
                break;

            case STA_ATK_B: // '\b'
                if (player.animDone)
                    player.setAction(0);
                break;

            case 12: // '\f'
                // Frame 6 is where the dash is recorded; dashTarget is measured from posX as it is
                // on that call.
                if (player.frame == 6) {
                    dashing = true;
                    if (player.direction == 0) {
                        dashTarget = player.posX - 120;
                    } else if (player.direction == 1)
                        dashTarget = player.posX + 120;
                    dashY = player.posY;
                }
                // target must be non-null here, because spareH is read without a check; when the
                // last use is spent, the player returns to 0 with nothing carried.
                if (player.animDone) {
                    player.setAction(31);
                    target.spareH--;
                    if (target.spareH <= 0) {
                        player.setAction(0);
                        target = null;
                    }
                }
                break;

            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
                // Combo chain 13 to 14 to 15 to 16, each step needing attackQueued before its
                // animation ends; 16 always ends the combo in case 16 below.
                if (player.animDone) {
                    if (attackQueued)
                        player.setAction(player.action + 1);
                    else
                        player.setAction(0);
                    attackQueued = false;
                }
                break;

            case 16: // '\020'
                if (player.animDone) {
                    player.setAction(0);
                    attackQueued = false;
                }
                break;

            case 20: // '\024'
                if (player.animDone) {
                    player.setAction(1);
                    // Same use-spending as action 12, except it returns to idle 1 and tolerates a
                    // null target.
                    if (target != null) {
                        target.spareH--;
                        if (target.spareH <= 0) {
                            player.setAction(0);
                            target = null;
                        }
                    }
                }
                break;

            case STA_SPECIAL: // '\025'
                if (player.animDone)
                    player.setAction(0);

                // The special moves the player only after frame 3 and only while a direction is
                // held: 12 pixels left or 8 pixels right. The right bound is the literal 220,
                // which equals screenWidth - 20 only while screenWidth stays 240.
                if (player.frame > 3) {
                    if (focusIndex == 4) {
                        player.posX -= 12;
                        if (player.posX - cameraX < 20)
                            player.posX = 20 + cameraX;
                    } else if (focusIndex == 6) {
                        player.posX += 8;
                        if (player.posX - cameraX > 220)
                            player.posX = 220 + cameraX;
                    }
                }
                break;

            case 24: // '\030'
            case 25: // '\031'
                // At the end of 24/25, a held key swaps in a new target. Any current target is
                // first left behind as a new actor in actors that keeps its action and remaining
                // spareH.
                if (player.animDone)
                    if (hasBlueKey) {
                        if (target != null) {
                            // Positions go in as tile coordinates (pixel / 16, so posX 200 gives
                            // 12), and the target's action sits at index 4 of the array.
                            int aobj[] = { 2, player.posX / 16, player.posY / 16, 0, target.action, 0, 3, 0, 0, 0, 0 };
                            Fighter s = new Fighter(aobj);
                            s.game = this;
                            s.loadParams();
                            s.spareH = target.spareH;
                            s.flagC = 9;
                            actors.addElement(s);
                        }
                        // The new target is created but not added to actors; it lives only in the
                        // target field until it is dropped or used up.
                        int aobj[] = { 2, player.posX / 16, player.posY / 16, 0, 16, 0, 3, 0, 0, 0, 0 };
                        target = new Fighter(aobj);
                        target.game = this;
                        target.loadParams();
                        target.spareH = 3;
                        player.setAction(1);
                        hasBlueKey = false;
                    } else if (hasRedKey) {
                        if (target != null) {
                            int aobj[] = { 2, player.posX / 16, player.posY / 16, 0, target.action, 0, 3, 0, 0, 0, 0 };
                            Fighter s = new Fighter(aobj);
                            s.game = this;
                            s.loadParams();
                            s.spareH = target.spareH;
                            s.flagC = 9;
                            actors.addElement(s);
                        }
                        int aobj[] = { 2, player.posX / 16, player.posY / 16, 0, 17, 0, 3, 0, 0, 0, 0 };
                        target = new Fighter(aobj);
                        target.game = this;
                        target.loadParams();
                        target.spareH = 3;
                        player.setAction(30);
                        hasRedKey = false;
                    } else if (hasYellowKey) {
                        if (target != null) {
                            int aobj[] = { 2, player.posX / 16, player.posY / 16, 0, target.action, 0, 3, 0, 0, 0, 0 };
                            Fighter s = new Fighter(aobj);
                            s.game = this;
                            s.loadParams();
                            s.spareH = target.spareH;
                            s.flagC = 9;
                            actors.addElement(s);
                        }
                        int aobj[] = { 2, player.posX / 16, player.posY / 16, 0, 19, 0, 3, 0, 0, 0, 0 };
                        target = new Fighter(aobj);
                        target.game = this;
                        target.loadParams();
                        target.spareH = 1;
                        player.setAction(31);
                        hasYellowKey = false;
                    } else if (target != null) {
                        if (target.action == 16) {
                            if (player.action == 25)
                                player.setAction(0);
                            else if (player.action == 24)
                                player.setAction(1);
                        } else if (target.action == 17) {
                            if (player.action == 25)
                                player.setAction(0);
                            else if (player.action == 24)
                                player.setAction(30);
                        } else if (target.action == 19) {
                            if (player.action == 25)
                                player.setAction(0);
                            else if (player.action == 24)
                                player.setAction(31);
                        }
                    } else {
                        player.setAction(0);
                    }
                break;

            case 26: // '\032'
                // Same use-spending as action 12, returning to 30 while uses remain; target must
                // be non-null.
                if (player.animDone) {
                    player.setAction(30);
                    target.spareH--;
                    if (target.spareH <= 0) {
                        player.setAction(0);
                        target = null;
                    }
                }
                break;

            case 32: // ' '
                // Respawn: timer is refilled to maxTimer before lives is decremented, so the
                // player gets up with a full timer, and bossTimer counts the respawns.
                if (player.animDone) {
                    player.timer = player.maxTimer;
                    lives--;
                    bossTimer++;
                    if (worldIndex == 2 && level == 0)
                        player.setAction(1);
                    else
                        player.setAction(0);
                }
                break;
        }
    }

    /**
     * Advances one effect actor. While moving (action 3), only velX is applied, and a hit from the
     * player sends it through 5, then 7, then 6, after which it is removed and its flags go to
     * score.
     */
    public void updateEffect(Fighter m) {
        switch (m.action) {
            case STA_MOVE: // '\003'
                m.posX += m.velX;
                // Both hit boxes are refreshed before the test so that the overlap uses this
                // frame's positions, including the velX step just applied.
                player.updateHitBoxes();
                m.updateHitBoxes();
                if (player.attackHits(m)) {
                    m.setAction(STA_KICK);
                    // The player's cooldown is subtracted as damage to the effect.
                    m.timer -= player.cooldown;
                }
                break;

            case STA_KICK: // '\005'
                if (m.animDone)
                    m.setAction(STA_ATK_A);
                break;

            case 6: // '\006'
                if (m.animDone) {
                    score += m.flags;
                    actors.removeElement(m);
                }
                break;

            case STA_ATK_A: // '\007'
                if (m.animDone)
                    m.setAction(6);
                break;

            default:
                break;
        }
    }

    /**
     * Advances one enemy. First it turns to face the player: direction 0 and facing 2 when it is
     * to the right, otherwise direction 1 and facing 0, which also covers equal x.
     */
    public void updateEnemy(Fighter npc) {
        if (npc.posX > player.posX) {
            npc.direction = 0;
            npc.facing = 2;
        } else {
            npc.direction = 1;
            npc.facing = 0;
        }
        switch (npc.action) {
            case 0: // '\0'
                // A new decision is made only when the idle animation finishes, based on a roll
                // and on the horizontal distance in four bands: over 300, 81 to 300, 41 to 80, and
                // 40 or less.
                if (npc.animDone) {
                    int a = 7;
                    // The remainder keeps the sign of nextInt but its size is below 7, so abs
                    // gives 0 to 6.
                    int rand = Math.abs(random.nextInt() % a);
                    int den = Math.abs(npc.posX - player.posX);
                    if (den > 300) {
                        // Far away: a roll of 0 to 3 walks toward the player at 6 and also steers
                        // 4 toward the player's row, 4 to 5 stays idle, and 6 switches to action
                        // 2.
                        if (rand < 4) {
                            if (npc.posX > player.posX) {
                                npc.setAction(3);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX) {
                                npc.setAction(3);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        } else if (rand < 6)
                            npc.setAction(0);
                        else
                            npc.setAction(2);
                    } else if (den > 80) {
                        if (rand < 7) {
                            // In the 81 to 300 band, the enemy walks only when it is more than 40
                            // pixels off the player's x; inside that band only velY is set, so the
                            // enemy stays idle.
                            if (npc.posX > player.posX + 40) {
                                npc.setAction(3);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX - 40) {
                                npc.setAction(3);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        } else {
                            npc.setAction(0);
                        }
                    } else if (den > 40) {
                        // For 41 to 80: a roll of 0 or 1 idles, 2 to 4 jabs with action 13 if it
                        // is within 12 pixels vertically, and otherwise the enemy closes in on
                        // both axes.
                        if (rand < 2)
                            npc.setAction(0);
                        else if (rand < 5 && Math.abs(npc.posY - player.posY) < 12)
                            npc.setAction(13);
                        else {
                            if (npc.posX > player.posX) {
                                npc.setAction(3);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX) {
                                npc.setAction(3);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY) {
                                if (npc.action != 3)
                                    npc.setAction(3);
                                npc.velY = -4;
                            } else if (npc.posY < player.posY) {
                                if (npc.action != 3)
                                    npc.setAction(3);
                                npc.velY = 4;
                            }
                        }
                    } else if (rand < 5) {
                        // Close in with a roll of 0 to 4: if aligned within 12 pixels, rolls 0 to
                        // 2 attack with 14 and 3 to 4 idle; if not aligned, the enemy only steps
                        // vertically. Rolls 5 and 6 sidestep right and left.
                        if (Math.abs(npc.posY - player.posY) < 12) {
                            if (rand < 3)
                                npc.setAction(14);
                            else
                                npc.setAction(0);
                        } else {
                            npc.setAction(3);
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        }
                    } else if (rand < 6) {
                        npc.setAction(3);
                        npc.setVelocity(6, 0);
                    } else if (rand < 7) {
                        npc.setAction(3);
                        npc.setVelocity(-6, 0);
                    } else {
                        npc.setAction(0);
                    }
                }
                break;

            case 2: // '\002'
                if (npc.animDone) {
                    // Action 2 ends in idle or repeats, each with probability 5 in 10.
                    int rand = Math.abs(random.nextInt() % 10);
                    if (rand < 5)
                        npc.setAction(0);
                    else
                        npc.setAction(2);
                }
                break;

            case 3: // '\003'
                npc.move();
                npc.updateHitBoxes();
                // Walking into the player's body starts an attack with probability 4 in 10;
                // otherwise the walk lasts until its animation ends.
                if (npc.bodyHits(player)) {
                    int rand = Math.abs(random.nextInt() % 10);
                    if (rand < 4)
                        npc.setAction(13);
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            case 5: // '\005'
                // Certain player moves turn an enemy's hit stun into knockback 7. For the special,
                // counter = 1 - direction pushes the enemy away from the player: an enemy to the
                // right (direction 0) gets counter 1 and slides right.
                if (player.action == 16 && player.frame > 4
                        || player.action == STA_SPECIAL
                        || player.action == 20
                        || player.action == 12) {
                    npc.setAction(STA_ATK_A);
                    if (player.action == STA_SPECIAL)
                        npc.counter = 1 - npc.direction;
                }
                if (player.action == 12) {
                    npc.setAction(STA_ATK_A);
                    // This deduction happens once per stun, because the enemy has left action 5 by
                    // the next frame.
                    npc.timer -= 60;
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            case 6: // '\006'
                if (npc.animDone)
                    if (npc.timer > 0) {
                        npc.setAction(8);
                    } else {
                        score += npc.flags;
                        actors.removeElement(npc);
                        frameTick++;
                        fired = false;
                        if (!fired) {
                            spawnLevelActors();
                            fired = true;
                        }
                    }
                break;

            case STA_ATK_A: // '\007'
                // The knockback slides 8 pixels per frame in the counter direction, clamped to the
                // level bounds rather than the camera.
                if (npc.counter == 0) {
                    npc.posX -= 8;
                    if (npc.posX < cameraMin + 20)
                        npc.posX = cameraMin + 20;
                } else {
                    npc.posX += 8;
                    if (npc.posX > levelWidth - 20)
                        npc.posX = levelWidth - 20;
                }
                if (npc.animDone)
                    npc.setAction(6);
                break;

            case 8: // '\b'
                if (npc.animDone)
                    npc.setAction(0);
                break;

            case 13: // '\r'
            case 14: // '\016'
                // An attack lands only while the player is idle or moving (0, 1, 3, 4 or 28 to 31)
                // and grace is off. Because the hit puts the player in action 5, which is outside
                // this list, one swing lands at most once.
                if (player.action == 0 || player.action == 3
                        || player.action == 1 || player.action == STA_WALK
                        || player.action == 28 || player.action == 29
                        || player.action == 30 || player.action == 31) {
                    if (npc.attackHits(player) && !hasPendingInput) {
                        player.setAction(5);
                        // The player is pushed away from the enemy: an enemy on the right has
                        // direction 0, so the player's counter 0 slides it left. Damage is half
                        // the enemy's cooldown, so a cooldown of 20 costs 10.
                        player.counter = npc.direction;
                        player.index = 0;
                        player.timer -= npc.cooldown / 2;
                        bumpCount++;
                    }
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            default:
                break;
        }
        // An enemy can be hit in idle (0), in action 2, while walking (3) or during jab 13, but
        // not during attack 14, stun or knockback.
        if (npc.action == 0 || npc.action == 2 || npc.action == 3 || npc.action == 13) {
            player.updateHitBoxes();
            npc.updateHitBoxes();
            if (player.attackHits(npc)) {
                // In world 0 level 1, with frameCounter2 equal to 1, the same damage is also taken
                // from cursorSprite.
                if (worldIndex == 0 && level == 1 && frameCounter2 == 1)
                    cursorSprite.timer -= player.cooldown;
                npc.counter = player.direction;
                animFrame = 0;
                npc.timer -= player.cooldown;
                // Every hit adds 5 to player.meter, capped at spare2, except during the special
                // (action 21).
                if (player.action != 21) {
                    player.meter += 5;
                    if (player.meter > player.spare2)
                        player.meter = player.spare2;
                }
                attackPhase = 1;
                bubbleValue++;
                bubbleDone = 0;
                bubbleFrame = 0;
                // A surviving enemy is stunned; a defeated one is knocked back. If its rangeA
                // exceeds 100, the enemy also throws out an actor whose action is rangeA - 100
                // (rangeA 103 gives 3), moving 8 outward in the knockback direction and 4 up.
                if (npc.timer > 0) {
                    npc.setAction(5);
                } else {
                    npc.setAction(STA_ATK_A);
                    if (npc.rangeA > 100) {
                        int aobj[] = { 2, npc.posX / 16, npc.posY / 16, 0, npc.rangeA - 100, 0, 3, 0, 0, 0, 0 };
                        Fighter s = new Fighter(aobj);
                        s.game = this;
                        s.loadParams();
                        if (npc.counter == 0)
                            s.setVelocity(-8, -4);
                        else
                            s.setVelocity(8, -4);
                        actors.addElement(s);
                    }
                }
            }
        }
    }

    /**
     * Applies the player's attack to a single enemy. Frames 0 to 7 are forced back to 0 on every
     * call, and the hit boxes are not refreshed here, so they must be current before this is
     * called.
     */
    public void handleHit(Fighter enemy) {
        if (enemy.frame >= 0 && enemy.frame <= 7)
            enemy.frame = 0;
        if (player.attackHits(enemy)) {
            if (player.action == 12) {
                // Action 12 costs the enemy 100. The test that follows uses exact equality, so a
                // timer of 700 drops to 600 and triggers it in the same call, while 650 drops to
                // 550 and never does.
                enemy.timer -= 100;
                enemy.hit = true;
            }
            if (enemy.timer == 600 && !hasTarget) {
                enemy.setAction(7);
                hasTarget = true;
            }
            // A timer at or below zero resets comboBonus and frameCounter, sets checkpoint to 2,
            // returns the player to idle and raises firstFrame.
            if (enemy.timer <= 0) {
                comboBonus = 0;
                checkpoint = 2;
                frameCounter = 0;
                player.setAction(0);
                firstFrame = true;
            }
        }
    }

    /**
     * Advances one soldier, following the same pattern as updateEnemy but with other numbers: a 0
     * to 9 roll, a far band starting above 200, a 24-pixel alignment window and two attack
     * actions. It also has a path through action 1 into grab 15 after repeated hits.
     */
    public void updateSoldier(Fighter npc) {
        if (npc.posX > player.posX) {
            npc.direction = 0;
            npc.facing = 2;
        } else {
            npc.direction = 1;
            npc.facing = 0;
        }
        switch (npc.action) {
            case 0: // '\0'
                if (npc.animDone) {
                    int a = 10;
                    int rand = Math.abs(random.nextInt() % a);
                    int den = Math.abs(npc.posX - player.posX);
                    // Far away: 4 in 10 approach on both axes, and the rest stay idle.
                    if (den > 200) {
                        if (rand < 4) {
                            if (npc.posX > player.posX) {
                                npc.setAction(3);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX) {
                                npc.setAction(3);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        } else {
                            npc.setAction(0);
                        }
                    } else if (den > 80) {
                        // For 81 to 200: rolls 0 to 6 approach when more than 40 pixels off the
                        // player's x, and 7 to 9 idle.
                        if (rand < 7) {
                            if (npc.posX > player.posX + 40) {
                                npc.setAction(3);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX - 40) {
                                npc.setAction(3);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        } else {
                            npc.setAction(0);
                        }
                    } else if (den > 40) {
                        // For 41 to 80: half the rolls idle and the other half close in on both
                        // axes.
                        if (rand < 5)
                            npc.setAction(0);
                        else {
                            if (npc.posX > player.posX) {
                                npc.setAction(3);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX) {
                                npc.setAction(3);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY) {
                                if (npc.action != 3)
                                    npc.setAction(3);
                                npc.velY = -4;
                            } else if (npc.posY < player.posY) {
                                if (npc.action != 3)
                                    npc.setAction(3);
                                npc.velY = 4;
                            }
                        }
                    } else if (rand < 5) {
                        // Close in and aligned within 24 pixels: rolls 0 to 1 use attack 13, 2 to
                        // 3 use 14, and 4 idles. Rolls 5 and 6 sidestep, and 7 to 9 idle.
                        if (Math.abs(npc.posY - player.posY) < 24) {
                            if (rand < 2)
                                npc.setAction(13);
                            else if (rand < 4)
                                npc.setAction(14);
                            else
                                npc.setAction(0);
                        } else {
                            npc.setAction(3);
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        }
                    } else if (rand < 6) {
                        npc.setAction(3);
                        npc.setVelocity(6, 0);
                    } else if (rand < 7) {
                        npc.setAction(3);
                        npc.setVelocity(-6, 0);
                    } else {
                        npc.setAction(0);
                    }
                }
                break;

            case 1: // '\001'
                // Action 1 always leads into the grab, action 15. Soldiers reach it after getting
                // up from a knockdown and after the hitCounter threshold.
                if (npc.animDone)
                    npc.setAction(15);
                break;

            case 3: // '\003'
                npc.move();
                npc.updateHitBoxes();
                // Contact starts attack 13 with probability 2 in 10 and attack 14 with probability
                // 2 in 10.
                if (npc.bodyHits(player)) {
                    int rand = Math.abs(random.nextInt() % 10);
                    if (rand < 2)
                        npc.setAction(13);
                    else if (rand < 4)
                        npc.setAction(14);
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            case 5: // '\005'
                // The player moves that knock a stunned soldier back differ from the enemy list:
                // 16 past frame 4, the special, and 28.
                if (player.action == 16 && player.frame > 4
                        || player.action == STA_SPECIAL
                        || player.action == 28) {
                    npc.setAction(STA_ATK_A);
                }
                if (npc.animDone)
                    npc.setAction(0);
                // This is checked after the animation test, so once hitCounter exceeds 5 it
                // overrides both idle and knockback and sends this soldier into 1, then the grab.
                if (hitCounter > 5) {
                    npc.setAction(1);
                    hitCounter = 0;
                }
                break;

            case 6: // '\006'
                if (npc.animDone) {
                    // A soldier that survives a knockdown gets up into action 1, and then into the
                    // grab.
                    if (npc.timer > 0) {
                        npc.setAction(8);
                    } else {
                        score += npc.flags;
                        frameTick++;
                        fired = false;
                        actors.removeElement(npc);
                        if (!fired) {
                            spawnLevelActors();
                            fired = true;
                        }
                    }
                }
                break;

            case STA_ATK_A: // '\007'
                if (npc.counter == 0) {
                    npc.posX -= 8;
                    if (npc.posX < cameraMin + 20)
                        npc.posX = cameraMin + 20;
                } else {
                    npc.posX += 8;
                    if (npc.posX > levelWidth - 20)
                        npc.posX = levelWidth - 20;
                }
                if (npc.animDone)
                    npc.setAction(6);
                break;

            case 8: // '\b'
                if (npc.animDone)
                    npc.setAction(1);
                break;

            case 13: // '\r'
            case 14: // '\016'
                // A soldier's attack lands only on a player in 0, 3, 13, 14 or 15, so a player
                // walking in action 4 or carrying a target in 28 to 31 is not hit by it.
                if (player.action == 0 || player.action == 3 ||
                        player.action == 13 || player.action == 14 || player.action == 15) {
                    if (npc.attackHits(player) && !hasPendingInput) {
                        player.setAction(5);
                        player.counter = npc.direction;
                        player.index = 0;
                        player.timer -= npc.cooldown / 2;
                        bumpCount++;
                    }
                }
                if (npc.animDone) {
                    if (npc.action == 13) {
                        npc.setAction(0);
                    } else {
                        npc.setAction(0);
                    }
                }
                break;

            case 15: // '\017'
                // The grab skips the player-action test and sends the player straight into
                // knockback away from the soldier, for half the cooldown. It also clears
                // bumpCount, since this is already a knockdown.
                if (npc.attackHits(player) && !hasPendingInput) {
                    player.setAction(STA_ATK_A);
                    player.counter = npc.direction;
                    player.index = 0;
                    player.timer -= npc.cooldown / 2;
                    bumpCount = 0;
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            default:
                break;
        }
        // A hittable soldier takes the player's cooldown as damage and raises hitCounter; unlike
        // enemies, it gives no meter.
        if (npc.action == 0 || npc.action == 2 || npc.action == 3 || npc.action == 13) {
            player.updateHitBoxes();
            npc.updateHitBoxes();
            if (player.attackHits(npc)) {
                if (worldIndex == 0 && level == 1 && frameCounter2 == 1)
                    cursorSprite.timer -= player.cooldown;
                npc.counter = player.direction;
                animFrame = 0;
                npc.timer -= player.cooldown;
                attackPhase = 1;
                bubbleValue++;
                bubbleDone = 0;
                bubbleFrame = 0;
                hitCounter++;
                if (npc.timer > 0) {
                    npc.setAction(5);
                } else {
                    npc.setAction(7);
                    // In world 4 a defeated soldier scores its flags at once and takes action 16.
                    // This method has no case for 16, so the soldier is not advanced here after
                    // that.
                    if (worldIndex == 4) {
                        score += npc.flags;
                        frameTick++;
                        fired = false;
                        npc.setAction(16);
                    }
                }
            }
        }
    }

}
