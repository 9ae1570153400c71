/*
 * Models one projectile fired by either tank. The constructor derives size, damage and velocity
 * from kind, facing and mode. update moves the bullet one step and resolves hits against the
 * shared board and the opposing tank. paint draws it through a Sprite. Positions are kept in
 * tenths of a pixel and divided by 10 for drawing and for board lookup. Hits write straight into
 * GameConstants: destroyed board cells, tank health and state, the round-over flag and item slots.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet {
    /**
     * Horizontal position in tenths of a pixel; the constructor multiplies the start x by 10.
     */
    public int posX;
    /**
     * Vertical position in the same tenths but stored as given, so startY must already be scaled,
     * since paint and hitTerrain divide it by 10.
     */
    public int posY;
    /**
     * Half extents are in whole pixels and are multiplied by 10 wherever they meet a position.
     */
    public int halfWidth;
    public int halfHeight;
    public byte kind;
    /**
     * Starts at 1 while flying; update sets 2 on a terrain or tank hit and 0 once the bullet
     * leaves the play area, and only phase 1 moves it.
     */
    public byte phase;
    /**
     * True for bullets that travel toward larger x; false negates speedX and mirrors the sprite.
     */
    public boolean ownerIsFirst;
    public short speedX;
    public short speedY;
    public byte tick;
    public byte damage;
    /**
     * Mode 1 heals the owner on a hit, and mode 3 raises damage, clears neighbouring board cells
     * and draws two trailing copies.
     */
    public byte mode;

    public Bullet(int startX, int startY, byte kind, boolean owner, byte mode, int facingX) {
        posX = startX * 10;
        posY = startY;
        this.kind = kind;
        phase = 1;
        ownerIsFirst = owner;
        tick = 0;
        this.mode = mode;

        int baseSpeed = 0;
        // Kinds outside 0 to 5 keep zero size, damage and speed.
        switch (kind) {
            case 0 -> {
                halfWidth = 5;
                halfHeight = 2;
                damage = 28;
                baseSpeed = 77;
            }
            case 1 -> {
                halfWidth = 10;
                halfHeight = 1;
                damage = 30;
                baseSpeed = 78;
            }
            case 2 -> {
                halfWidth = 4;
                halfHeight = 3;
                damage = 43;
                baseSpeed = 80;
            }
            case 3 -> {
                halfWidth = 9;
                halfHeight = 2;
                damage = 33;
                baseSpeed = 79;
            }
            case 4 -> {
                halfWidth = 5;
                halfHeight = 4;
                damage = 38;
                baseSpeed = 75;
            }
            case 5 -> {
                halfWidth = 5;
                halfHeight = 5;
                damage = 32;
                baseSpeed = 73;
            }
        }
        // Velocity is first built for a shot toward larger x and is then negated for the other
        // owner.
        setSpeed(baseSpeed, facingX);
        if (!ownerIsFirst) {
            speedX = (short) -speedX;
        }
        // Mode 3 scales damage by 3/2 after the switch; the largest, 43 for kind 2, becomes 64,
        // which still fits in a byte.
        if (this.mode == 3) {
            damage = (byte) (damage * 3 / 2);
        }
    }

    /**
     * Splits baseSpeed into x and y parts with fixed ratios of 96/100 and 26/100 for angled shots,
     * and integer division truncates toward zero, so kind 0 with facingX -1 gives 7392/100 = 73
     * and -2002/100 = -20. Any other facingX leaves both speeds at zero.
     */
    private void setSpeed(int baseSpeed, int facingX) {
        switch (facingX) {
            case -1 -> {
                speedX = (short) (baseSpeed * 96 / 100);
                speedY = (short) (-baseSpeed * 26 / 100);
            }
            case 0 -> {
                speedX = (short) baseSpeed;
                speedY = 0;
            }
            case 1 -> {
                speedX = (short) (baseSpeed * 96 / 100);
                speedY = (short) (baseSpeed * 26 / 100);
            }
            default -> {
            }
        }
    }

    /**
     * Mode 3 draws copies 8 and 4 pixels behind the bullet's direction of travel before the main
     * image, so the main image ends up on top.
     */
    public final void paint(Graphics graphics, Sprite sprite) {
        if (mode == 3) {
            sprite.paintAnimated(graphics, posX / 10 + (ownerIsFirst ? -8 : 8), posY / 10, !ownerIsFirst);
            sprite.paintAnimated(graphics, posX / 10 + (ownerIsFirst ? -4 : 4), posY / 10, !ownerIsFirst);
        }
        sprite.paintAnimated(graphics, posX / 10, posY / 10, !ownerIsFirst);
    }

    /**
     * Terrain is checked before the tank, so a bullet that meets both in one step only damages the
     * board.
     */
    public final void update() {
        switch (phase) {
            case 1 -> {
                posX += speedX;
                posY += speedY;
                if (hitTerrain()) {
                    phase = 2;
                    if (mode == 1) {
                        heal(ownerIsFirst, 10);
                    }
                    // Items are rolled only while the owner's first slot entry is 0.
                    if (GameConstants.slots[ownerIsFirst ? 0 : 1][0] == 0) {
                        byte itemId;
                        // Only rolls of 0, 5 or 10 grant an item, 3 in 15. Otherwise update
                        // returns, after the phase and power changes are already done.
                        switch (GameConstants.nextRandom() % 15) {
                            case 0 -> itemId = 0;
                            case 5 -> itemId = 1;
                            case 10 -> itemId = 2;
                            default -> {
                                return;
                            }
                        }
                        GameConstants.setSlotEntry(itemId, (short) (posX / 10), (short) (posY / 10), ownerIsFirst);
                    }
                } else if (hitEnemy(ownerIsFirst ? GameConstants.rightPlayer : GameConstants.leftPlayer)) {
                    phase = 2;
                    if (mode == 1) {
                        heal(ownerIsFirst, 20);
                    }
                    // A killing shot sets roundOver inside hitEnemy, so it never rolls an item.
                    if (GameConstants.slots[ownerIsFirst ? 0 : 1][0] == 0 && !GameConstants.roundOver) {
                        byte itemId;
                        // Rolls 0-1 always grant item 1. Rolls 2-5 grant it only when the owner's
                        // tank has less health than the other tank. The rest grant nothing.
                        switch (GameConstants.nextRandom() % 10) {
                            case 0, 1 -> itemId = 1;
                            case 2, 3, 4, 5 -> {
                                if (ownerIsFirst ? GameConstants.leftPlayer.health < GameConstants.rightPlayer.health : GameConstants.leftPlayer.health > GameConstants.rightPlayer.health) {
                                    itemId = 1;
                                    break;
                                }
                                return;
                            }
                            default -> {
                                return;
                            }
                        }
                        GameConstants.setSlotEntry(itemId, (short) (posX / 10), (short) (posY / 10), ownerIsFirst);
                    }
                } else if (posY < 240 || posY > 2200 || (ownerIsFirst ? posX > 1760 : posX < 0)) {
                    phase = 0;
                }
            }
        }
    }

    /**
     * Tests the leading edge of the bullet against a board strip from pixel 72 to 104, using
     * 8-pixel cells, so boardX values 0 to 32 give col 0 to 4.
     */
    private boolean hitTerrain() {
        boolean hit = false;
        int boardX;
        if ((boardX = posX / 10 + (ownerIsFirst ? halfWidth : -halfWidth) - 72) >= 0 && boardX <= 32) {
            // A negative boardY is raised by 220 before dividing, which wraps the board
            // vertically; boardY -10 gives 210/8, row 26.
            int boardY = posY / 10 - GameConstants.groundOffset;
            try {
                int col = boardX / 8;
                int row = (boardY >= 0 ? boardY : boardY + 220) / 8;
                // Cells at 0 or above are solid; setting a cell to -1 destroys it and records the
                // hit.
                if (GameConstants.boardCells[row][col] >= 0) {
                    GameConstants.boardCells[row][col] = -1;
                    hit = true;
                }
                // Mode 3 also clears the left and right neighbours, and columns 0 and 3 clear only
                // the neighbour that lies between 0 and 3.
                if (mode == 3 && hit) {
                    switch (col) {
                        case 0 -> GameConstants.boardCells[row][col + 1] = -1;
                        case 3 -> GameConstants.boardCells[row][col - 1] = -1;
                        default -> {
                            GameConstants.boardCells[row][col + 1] = -1;
                            GameConstants.boardCells[row][col - 1] = -1;
                        }
                    }
                    // rows wrap around between 0 and 27
                    switch (row) {
                        case 0 -> {
                            GameConstants.boardCells[row + 1][col] = -1;
                            GameConstants.boardCells[27][col] = -1;
                        }
                        case 27 -> {
                            GameConstants.boardCells[0][col] = -1;
                            GameConstants.boardCells[row - 1][col] = -1;
                        }
                        default -> {
                            GameConstants.boardCells[row + 1][col] = -1;
                            GameConstants.boardCells[row - 1][col] = -1;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any indexing exception reports no hit, but cells already set to -1 before the
                // throw stay cleared.
                return false;
            }
        }
        return hit;
    }

    private boolean hitEnemy(Turret tank) {
        // Skips the box test until the bullet nears the target's side: past 140 pixels for bullets
        // moving toward larger x, and below 35 for the others.
        if (ownerIsFirst ? posX < 1400 : posX > 350) {
            return false;
        }
        // Only a tank in state 1 can be hit.
        if (tank.state != 1) {
            return false;
        }
        // Tank x is in pixels and tank y is in tenths, matching how posX and posY are scaled.
        int distX = Math.abs(posX - tank.x * 10);
        int distY = Math.abs(posY - tank.y);
        int hitRangeX = halfWidth + tank.bodyWidth;
        int hitRangeY = halfHeight + tank.bodyHeight;
        // Compares centre distances against summed half sizes times 10; halfWidth 5 and bodyWidth
        // 10 give a window of 150 tenths.
        if (distX < hitRangeX * 10 && distY < hitRangeY * 10) {
            tank.blinkTimer = 4;
            tank.health -= damage;
            // A fatal hit moves the tank to state 2, ends the round and empties the first slot
            // entry of both players.
            if (tank.health <= 0) {
                tank.state = 2;
                GameConstants.roundOver = true;
                GameConstants.slots[0][0] = 0;
                GameConstants.slots[1][0] = 0;
            }
            // Only bullets whose ownerIsFirst is true raise rightPlayerHit.
            if (ownerIsFirst) {
                GameConstants.rightPlayerHit = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Raises health only for a tank in state 1, capped at 1000.
     */
    private static void heal(boolean leftPlayer, int amount) {
        if (leftPlayer) {
            if (GameConstants.leftPlayer.state != 1) {
                return;
            }
            // Adds first and clamps after, so 995 plus 10 ends at 1000.
            GameConstants.leftPlayer.health += amount;
            if (GameConstants.leftPlayer.health <= 1000) {
                return;
            }
            GameConstants.leftPlayer.health = 1000;
        } else {
            if (GameConstants.rightPlayer.state != 1) {
                return;
            }
            GameConstants.rightPlayer.health += amount;
            if (GameConstants.rightPlayer.health <= 1000) {
                return;
            }
            GameConstants.rightPlayer.health = 1000;
        }
    }
}
