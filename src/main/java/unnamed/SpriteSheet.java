/*
 * Loads an animation resource in a single pass of the constructor and draws its frames. The stream
 * holds, in order, a 6-byte header that is skipped, the images each with their source rectangles,
 * the frame sets each made of parts plus a bounds box and hit box, and the actions each listing
 * frame set indexes with durations and seven parameter bytes. paint and getExtent resolve an
 * action and frame to a frame set, its parts to an image and rectangle, and paint hands each part
 * to ImageDraw.drawFrame. The constructor catches any exception, so fields not reached by then
 * stay null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    private Image[] images = null;        //图片资源
    /**
     * Per image, four shorts per rectangle: x, y, width and height in the source image.
     */
    private short[][] frameRects;       //帧资源
    /**
     * Per frame set, five shorts per part: image index, rectangle index, flip control value, X
     * offset and Y offset from the anchor.
     */
    public short[][] frameSets;
    /**
     * Per frame set, read as two corners and then turned into x, y, width and height below;
     * hitBoxes likewise.
     */
    public byte[][] bounds;
    public short[][] hitBoxes;
    public short[][] actionFrames;
    public short[][] actionDurations;
    /**
     * Static, so each newly loaded sheet replaces these counts and parameters for every instance.
     */
    public static byte[] actionFrameCounts;
    /**
     * Seven bytes per action, with action i starting at index i*7.
     */
    public static byte[] actionParams;
    public String resName;

    public SpriteSheet( String resName )
    {
        this.resName = resName;
        System.out.println("res name is" + resName);
        try
        {
            // 从资源文件中获取动画资源
            DataInputStream dis = new DataInputStream( this.getClass().getResourceAsStream(resName) );
            // The first six bytes are not used by this loader.
            dis.skip( 6 );
            // 读取animation图片资源
            byte numImages = readByte(dis);
            this.images = new Image[numImages];
            this.frameRects = new short[numImages][];

            for (int i = 0; i < numImages; i++) {
                String tempImageName = dis.readUTF();
                System.out.println("image name:" + tempImageName);
                System.out.println(this.images[i]);
                this.images[i] = Image.createImage("/" + tempImageName);

                short numFrameRects = readShort(dis);

                frameRects[i] = new short[numFrameRects * 4];

                for (int j = 0; j < numFrameRects; j++) {
                    frameRects[i][j * 4 + 0] = readShort(dis);// 矩形在图片中的X坐标
                    frameRects[i][j * 4 + 1] = readShort(dis);// 矩形在图片中的Y坐标
                    frameRects[i][j * 4 + 2] = readShort(dis);// 矩形的宽度
                    frameRects[i][j * 4 + 3] = readShort(dis);// 矩形的高度
                }
            }

            short numFrameSets = readShort(dis);// 读取FrameSet数量
            this.bounds = new byte[numFrameSets][4];
            this.hitBoxes = new short[numFrameSets][4];
            frameSets = new short[numFrameSets][];

            for (int i = 0; i < numFrameSets; i++) {
                byte numParts = readByte(dis);
                // numParts is a signed byte, so a count above 127 gives a negative size and
                // throws.
                frameSets[i] = new short[numParts * 5];

                for (int j = 0; j < numParts * 5; j++) {
                    frameSets[i][j] = readShort(dis);
                }

                for (int j = 0; j < 4; j++) {
                    bounds[i][j] = dis.readByte();
                }

                for (int j = 0; j < 4; j++) {
                    hitBoxes[i][j] = readShort(dis);
                }

                // 跳过4个字节
                dis.skip(4);
            }

            // 将边界的右下坐标转换为宽高
            for (int i = 0; i < numFrameSets; i++) {
                // Right and bottom become width and height; e.g. bounds (-8, -20, 8, 0) become
                // (-8, -20, 16, 20). The byte cast wraps if a difference exceeds 127.
                bounds[i][2] = (byte) (bounds[i][2] - bounds[i][0]);
                bounds[i][3] = (byte) (bounds[i][3] - bounds[i][1]);
                hitBoxes[i][2] = (short) (hitBoxes[i][2] - hitBoxes[i][0]);
                hitBoxes[i][3] = (short) (hitBoxes[i][3] - hitBoxes[i][1]);
            }

            // 读取 Animate数量
            short actionCount = readShort(dis);

            actionFrameCounts = new byte[actionCount];
            actionFrames = new short[actionCount][];
            actionDurations = new short[actionCount][];
            actionParams = new byte[actionCount * 7];

            for (int i = 0; i < actionCount; i++) {
                byte numFrames = readByte(dis);
                actionFrameCounts[i] = numFrames;
                actionFrames[i] = new short[numFrames];
                actionDurations[i] = new short[numFrames];

                int k = i * 7;

                for (int j = 0; j < numFrames; j++) {
                    // Each frame entry is a frame set index followed by its duration in ticks.
                    actionFrames[i][j] = readShort(dis);
                    actionDurations[i][j] = readShort(dis);
                }

                for (int j = 0; j < 7; j++) {
                    // read returns -1 at end of stream, which is stored as byte -1 instead of
                    // raising an exception as readByte would.
                    actionParams[k + j] = (byte) dis.read();
                }
            }

            dis.close();
            System.out.println("load anim success end");
            Clock.freeMemory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Horizontal extent of one action frame over all its parts. x1 starts at 0, so only negative X
     * offsets lower it. x2 is the largest rectangle width plus the part's Y offset (its fifth value),
     * at least 0. Example: x1 -6 and x2 20 give 26; a 40-wide part at X offset -20 drawn above its
     * anchor gives 20. An empty frame set gives 0. Enemy reach is set from this value.
     */
    public final int getExtent(int indexAnimate, int indexFrame)
    {
        // x1 only decreases from 0 and x2 only increases from 0, so the extent computed for the
        // last part covers all parts.
        short x1 = 0;
        int x2 = 0;
        int extent = 0;

        short indexFrameSet = actionFrames[indexAnimate][indexFrame];

        int indexLow = 0;
        int k = frameSets[indexFrameSet].length;

        while (indexLow < k) {
            int indexImage = frameSets[indexFrameSet][indexLow] & 0xFFFF;

            // Rectangle index times four gives the start of its four values; masking reads both
            // indexes as unsigned.
            int rectOffset = (frameSets[indexFrameSet][indexLow + 1] & 0xFFFF) << 2;

            int frameRectWidth = frameRects[indexImage][rectOffset + 2];
            short frameSetOffsetX = frameSets[indexFrameSet][indexLow + 3];

            int partRight = frameRectWidth
            + frameSets[indexFrameSet][indexLow + 4];

            if (x1 > frameSetOffsetX) {
                x1 = frameSets[indexFrameSet][indexLow + 3];
            }

            if (x2 < partRight) {
                x2 = partRight;
            }

            if (x1 != 0) {
                extent = x2 - x1;
            } else {
                extent = x2;
            }
            indexLow += 5;
        }

        return extent;
    }

    public final void paint(Graphics g, int indexAnimate, int indexFrame, int x, int y, boolean
    flipX)
    {
        try
        {
            // Out-of-range indexes are only printed; the array access below then throws and the
            // handler prints the trace, so callers can check isOutOfRange first.
            if ( indexAnimate >= this.actionFrames.length )
            {
                System.out.println("indexAnimate = " + indexAnimate + ",indexFrame = " + indexFrame +
                ",Actions.length = " + actionFrames.length + ",resName = " + resName);
            }
            if(indexFrame>=this.actionFrames[indexAnimate].length)
            {
                System.out.println("indexAnimate = " + indexAnimate + "indexFrame = " + indexFrame +
                ",Actions[indexAnimate].length = " + actionFrames[indexAnimate].length +
                ",resName = " + resName);

            }
            // 获取indexFrameSet
            // 动画中要显示帧的索引号
            short indexFrameSet = this.actionFrames[indexAnimate][indexFrame];

            int indexLow = 0;
            int indexImage = 0;
            int rectOffset = 0;
            int frameRectX = 0;
            int frameRectY = 0;
            int frameRectWidth = 0;
            int frameRectHeight = 0;
            int controlValue = 0;
            int k = frameSets[indexFrameSet].length;
            short[] frameSet = frameSets[indexFrameSet];

            // Saved because drawFrame leaves the clip set to each part's rectangle; it is restored
            // after the loop.
            int x0 = g.getClipX();
            int y0 = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            boolean isFlipX = false;
            boolean isFlipY = false;

            indexLow = 0;

            k = frameSets[indexFrameSet].length;

            while (indexLow < k)
            {
                rectOffset = (frameSets[indexFrameSet][indexLow + 1] & 0xFFFF) << 2;
                controlValue = frameSets[indexFrameSet][indexLow + 2] & 0xFFFF;
                indexImage = frameSet[indexLow] & 0xFFFF;
                frameRectX = frameRects[indexImage][rectOffset + 0] & 0xFFFF;
                frameRectY = frameRects[indexImage][rectOffset + 1] & 0xFFFF;
                frameRectWidth = frameRects[indexImage][rectOffset + 2] & 0xFFFF;
                frameRectHeight = frameRects[indexImage][rectOffset + 3] & 0xFFFF;

                // Bit 0 of the control value mirrors the part against the caller's flipX, and bit
                // 1 flips it vertically; the value 4 alone forces a vertical flip with the
                // caller's mirroring inverted.
                isFlipX = flipX ^ (controlValue & 0x01) != 0;
                isFlipY = (controlValue & 0x02) != 0;

                if( controlValue == 4 ){
                    isFlipX = !flipX;
                    isFlipY = true;
                }

                int tempX = x;

                // When the whole sprite is mirrored, X offsets point left of the anchor.
                if( flipX ) tempX -= frameSets[indexFrameSet][indexLow + 3];

                else tempX += frameSets[indexFrameSet][indexLow + 3];

                int tempY = y + frameSets[indexFrameSet][indexLow + 4];

                // A mirrored part is shifted left by its width so it ends where it would otherwise
                // start; e.g. x 100, flipX, offset 10, width 16: tempX is 90 then 74, covering 74
                // to 90, the mirror of 110 to 126.
                tempX -= (isFlipX ? frameRectWidth : 0);

                tempY -= (isFlipY ? frameRectHeight : 0);

                int transform = getTransform( isFlipX , isFlipY );

                ImageDraw.drawFrame( tempX, tempY, frameRectWidth,
                frameRectHeight, frameRectX, frameRectY, images[indexImage], g, transform);
                indexLow += 5;
            }

            ImageDraw.setClip(g, x0, y0, clipWidth, clipHeight);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Codes 0 to 3 for no flip, X, Y and both; drawClippedRegion maps them to Sprite transform
     * constants.
     */
    private static int getTransform(boolean isFlipX , boolean isFlipY)
    {
        int transform = 0 ;
        if( !isFlipX && !isFlipY ) transform = 0;
        if( isFlipX && !isFlipY ) transform = 1;
        if( !isFlipX && isFlipY ) transform = 2;
        if( isFlipX && isFlipY ) transform = 3;
        return transform ;

    }

    /**
     * True when either index falls outside the loaded actions or that action's frames, the cases
     * in which paint and getExtent would index past their arrays.
     */
    public final boolean isOutOfRange(int indexAnimate, int indexFrame)
    {
        if (indexAnimate < 0) {
            return true;
        }
        if (indexAnimate >= this.actionFrames.length) {
            return true;
        }

        if (indexFrame < 0) {
            return true;
        }
        if (indexFrame >= this.actionFrames[indexAnimate].length) {
            return true;
        }
        return false;
    }

    private static byte readByte(DataInputStream dis) throws Exception {
        return dis.readByte();
    }

    /**
     * DataInputStream reads big-endian signed shorts and throws at end of stream; callers mask
     * with 0xFFFF where a value is an unsigned index.
     */
    private static short readShort(DataInputStream dis) throws Exception {
        return dis.readShort();
    }
}
