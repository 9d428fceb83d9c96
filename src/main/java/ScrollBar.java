import javax.microedition.lcdui.Graphics;

/*
 * Scroll bar drawn in a strip beside the text
 */

final public class ScrollBar {

    private int x, y, width, height; // The strip the bar covers
    public int maxValue = 0; // Value shown with the thumb at the bottom
    public int value = 0; // Current value, 0 shows the thumb at the top

    public ScrollBar(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void draw(Graphics g) {
        // The track is light grey with a black frame.
        g.setColor(0xdddddd);
        g.fillRect(x, y, width, height);
        g.setColor(0x000000);
        g.drawRect(x, y, width - 1, height - 1);
        // The thumb is one (maxValue+1)th of the strip, but never shorter than the strip is wide.
        int thumb = height / (maxValue + 1);
        if (thumb < width)
            thumb = width;
        // With a single value (maxValue 0) the thumb stays at the top.
        int top = y;
        if (maxValue > 0)
            top += (height - thumb) * value / maxValue;
        g.fillRect(x, top, width, thumb);
    }
}
