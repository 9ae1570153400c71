/*
 * Draws frames from a vertical strip image in which each frame is width by height and frame n
 * starts n*height pixels down. Each method places the image so its anchor point lands on (x, y).
 * When flipped is true it uses a mirrored copy and a mirrored anchor. The animated methods pick
 * the frame from the shared GameConstants.stageIndex counter, so frames advance with that counter
 * and not with any state of the sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;

    private Image image;
    /**
     * A mirrored copy of image, built only when the constructor's flipped argument is true.
     */
    private Image flippedImage;
    public byte frameCount;
    private byte anchorX;
    private byte anchorY;
    /**
     * Anchor x measured from the left edge of the mirrored image.
     */
    private byte flippedAnchorX;
    public short width;
    public short height;

    /**
     * frameCount must be nonzero. flipped must be true before any paint call with flipped true,
     * since flippedImage stays null otherwise.
     */
    public Sprite(String imagePath, int frameCount, int anchorX, int anchorY, boolean flipped) {
        load(imagePath, frameCount, anchorX, anchorY, flipped);
        width = (short) image.getWidth();
        // Frame height is the strip height divided by frameCount, so a 64-pixel strip with 4
        // frames gives 16.
        height = (short) (image.getHeight() / frameCount);
        // Mirroring moves the anchor: with width 20 and anchorX 6, the flipped anchor sits 14
        // pixels from the left.
        flippedAnchorX = (byte) (width - this.anchorX);
    }

    private void load(String imagePath, int frameCount, int anchorX, int anchorY, boolean flipped) {
        image = GameConstants.loadImage(imagePath);
        if (flipped) {
            flippedImage = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
        }
        this.anchorX = (byte) anchorX;
        this.anchorY = (byte) anchorY;
        this.frameCount = (byte) frameCount;
    }

    /**
     * Clips to one frame's rectangle, then draws the whole strip shifted up by aniFrame*height so
     * only that frame falls inside the clip. The clip stays set after the method returns.
     */
    public final void paintFrame(int aniFrame, Graphics graphics, int x, int y, boolean flipped) {
        if (flipped) {
            graphics.setClip(x - flippedAnchorX, y - anchorY, width, height);
            graphics.drawImage(flippedImage, x - flippedAnchorX, y - anchorY - aniFrame * height, ANCHOR);
        } else {
            graphics.setClip(x - anchorX, y - anchorY, width, height);
            graphics.drawImage(image, x - anchorX, y - anchorY - aniFrame * height, ANCHOR);
        }
    }

    /**
     * Draws the whole image with no clip, so on a strip with several frames every frame shows.
     */
    public final void paint(Graphics graphics, int x, int y, boolean flipped) {
        if (flipped) {
            graphics.drawImage(flippedImage, x - flippedAnchorX, y - anchorY, ANCHOR);
        } else {
            graphics.drawImage(image, x - anchorX, y - anchorY, ANCHOR);
        }
    }

    /**
     * The frame is stageIndex modulo frameCount; with 4 frames and stageIndex 10, the strip moves
     * up by 2*height.
     */
    public final void paintAnimated(Graphics graphics, int x, int y, boolean flipped) {
        if (flipped) {
            graphics.setClip(x - flippedAnchorX, y - anchorY, width, height);
            // A single-frame sprite skips the modulo and draws at the anchor offset.
            switch (frameCount) {
                case 1 -> graphics.drawImage(flippedImage, x - flippedAnchorX, y - anchorY, ANCHOR);
                default -> graphics.drawImage(flippedImage, x - flippedAnchorX, y - anchorY - GameConstants.stageIndex % frameCount * height, ANCHOR);
            }
        } else {
            graphics.setClip(x - anchorX, y - anchorY, width, height);
            switch (frameCount) {
                case 1 -> graphics.drawImage(image, x - anchorX, y - anchorY, ANCHOR);
                default -> graphics.drawImage(image, x - anchorX, y - anchorY - GameConstants.stageIndex % frameCount * height, ANCHOR);
            }
        }

    }

    /**
     * ticksPerFrame slows the cycle so the frame advances once every ticksPerFrame steps of
     * stageIndex. It must be nonzero.
     */
    public final void paintAnimatedAt(Graphics graphics, int x, int y, boolean flipped, int ticksPerFrame) {
        // With stageIndex 10, ticksPerFrame 3 and 4 frames, 10/3 gives 3 and 3 % 4 gives frame 3.
        if (flipped) {
            graphics.setClip(x - flippedAnchorX, y - anchorY, width, height);
            switch (frameCount) {
                case 1 -> graphics.drawImage(flippedImage, x - flippedAnchorX, y - anchorY, ANCHOR);
                default -> graphics.drawImage(flippedImage, x - flippedAnchorX, y - anchorY - GameConstants.stageIndex / ticksPerFrame % frameCount * height, ANCHOR);
            }
        } else {
            graphics.setClip(x - anchorX, y - anchorY, width, height);
            switch (frameCount) {
                case 1 -> graphics.drawImage(image, x - anchorX, y - anchorY, ANCHOR);
                default -> graphics.drawImage(image, x - anchorX, y - anchorY - GameConstants.stageIndex / ticksPerFrame % frameCount * height, ANCHOR);
            }
        }
    }
}
