/*
 * Holds and draws one menu screen for a MenuScene, in a mode set by the show methods: 1 wrapped
 * message, 2 logo, 3 string list, 4 NamedItem menu, 5 list over an exit image, and 0 after reset.
 * Callers fill entries with showMessage, addItem or showList/showListExit. showMenu and the list
 * methods then run layout, which sizes the panel and sets visibleRows. Each frame, render draws
 * the backdrop, panel, items and the two softkey items. handleKey reads Input, moves selected and
 * scrollOffset, and returns the actionId to run, or -1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    public MenuScene host = null;
    private byte mode = 0;
    private Vector entries = null;
    private int entryCount = 0;
    /**
     * Inside the list panel this is a row of the visible window, and the entry is scrollOffset +
     * selected. While the mode-4 panel is hidden, codes 4 and 8 step it over all entries instead.
     */
    public int selected = 0;
    /**
     * Index of the first visible entry. The key handling keeps it between 0 and entryCount -
     * visibleRows.
     */
    private int scrollOffset = 0;
    private int visibleRows = 0;
    private NamedItem leftItem = null;
    private NamedItem rightItem = null;
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int arrowX = 0, topY = 0, bottomY = 0;
    private int textX = 0, baseY = 0;
    private int panelX = 0, panelY = 0;
    /**
     * Written by render and read by handleKey, so keys act on whatever the last rendered frame
     * showed.
     */
    public boolean listVisible = false;
    /**
     * Set by render when mode 4 draws its item panel; handleKey checks it to choose what code
     * 131072 returns.
     */
    public boolean panelMenuShown = false;

    public MenuScreen(MenuScene host) {
        this.host = host;
        this.entries = new Vector();
    }

    public final void showLogo(int y) {
        MenuScene.logoY = y;
        this.mode = 2;
        return;
    }

    public final void showMessage(String text) {
        // Wraps lines to less than 230 pixels. In mode 1 entries holds Strings, not NamedItems.
        this.entries = UiUtil.wrapText(text, MainCanvas.menuFont, 230);
        this.mode = 1;
        return;
    }

    public final void showMenu() {
        this.mode = 4;
        this.layout();
    }

    public final void addItem(NamedItem content) {
        this.entries.addElement(content);
        return;
    }

    private void layout() {

        this.entryCount = this.entries.size();
        // Fewer entries than MenuScene.itemsPerPage are all shown; otherwise 5 rows are.
        if(this.entryCount < MenuScene.itemsPerPage) {
            this.visibleRows = this.entryCount;
        }
        else {
            this.visibleRows = 5;
        }

        int w, h;
        if(this.mode == 4) {
            // The mode-4 panel is twice as wide as frame rect 8 and ends 25 pixels above the
            // bottom of the 320-pixel screen. The other modes use the wrap width and one
            // itemSpacing per visible row, starting at y 160.
            w = MainCanvas.frameRects[8][2] << 1;
            h = MainCanvas.frameRects[8][3];

            this.panelY = 320 - MainCanvas.frameRects[8][3] - 25;
        }
        else {
            w = MainCanvas.wrapWidth;
            h = this.visibleRows * MenuScene.itemSpacing;

            this.panelY = 160;
        }

        this.panelHeight = h;
        this.panelWidth = w;
        // Centres the panel on the 240-pixel width; for example, a width of 200 gives panelX 20.
        this.panelX = (240 - this.panelWidth) / 2;
        this.textX = 120;
        this.arrowX = 120;
        this.topY = this.panelY;
        this.bottomY = this.panelY + h;
        this.baseY = this.panelY;
    }

    public final void showList(Vector newEntries) {
        this.mode = 3;
        this.entries = newEntries;
        this.layout();
        return;
    }

    public final void showListExit(Vector newEntries) {
        this.mode = 5;
        this.entries = newEntries;
        this.layout();
        return;
    }

    public final void setLeftItem(NamedItem item) {
        if(item != null) {
            this.leftItem = item;
        }
        return;
    }

    public final void setRightItem(NamedItem item) {
        if(item != null) {
            this.rightItem = item;
        }
        return;
    }

    public final void setItemText(String text, int index) {
        ((NamedItem)this.entries.elementAt(index)).setText(text);
        return;
    }

    public final void render(Graphics g, int state) {

        // The shift binds more loosely than the minus, so this is (320 - barHeight) / 2. For
        // example, barHeight 40 gives 140.
        int lineY = 320 - MenuScene.barHeight >> 1;

        try {
            boolean plainScreen = this.mode == 1 || this.mode == 5 || this.mode == 0;
            boolean backdropScreen = this.mode == 2 || this.mode == 3 || this.mode == 4;
            // State 13 shows the panel in any mode and turns off the mode-4 banner.
            boolean panelShown = this.mode == 3 || state == 13;
            boolean bannerShown = this.mode == 4 && state != 13;

            // When the menu is over the game, no background is painted; only the clip is reset.
            if(MainCanvas.menuOverGame) {
                ImageDraw.resetClip(g);
            }
            else if(plainScreen) {
                ImageDraw.fillRect(g, 0, 0, 0, 240, 320);
            }
            else if(backdropScreen) {
                // Anchor 3 centres the backdrop on the screen. The logo uses 17 (top-centre) at
                // logoY, which mode 2 takes from showLogo.
                g.drawImage(MenuScene.menuBack, 120, 160, 3);

                int logoY;
                if(this.mode == 2) {
                    logoY = MenuScene.logoY;
                }
                else {
                    logoY = MenuScene.scrollLimit - 2;
                }

                g.drawImage(MenuScene.logoImage, 120, logoY, 17);
            }

            if(panelShown) {
                this.listVisible = true;

                // Arrows appear when entries lie above or below the window. For example, with 8
                // entries, 5 rows and offset 2, both are true because 2 + 5 < 8.
                boolean canScrollUp = this.scrollOffset > 0;
                boolean canScrollDown = this.scrollOffset + this.visibleRows < this.entryCount;

                if(this.mode == 4) {
                    MainCanvas.drawPanel(g, panelWidth, panelHeight + 40, panelX, panelY - 90, canScrollUp, canScrollDown, arrowX, topY, bottomY);
                } else {
                    MainCanvas.drawPanel(g, panelWidth, panelHeight + 10, panelX, panelY - 60, canScrollUp, canScrollDown, arrowX, topY, bottomY);
                }
            }
            else {
                this.listVisible = false;
            }

            if(bannerShown) {
                // Here selected is used directly as the entry index. One particular entry text
                // leaves MainCanvas.showBanner as it is; any other sets it to true.
                String txt = ((NamedItem)this.entries.elementAt(this.selected)).text;
                if(!txt.equals("\u7801\u5934\u6fc0\u6218")) {
                    MainCanvas.showBanner = true;
                }

                MainCanvas.drawBanner(g, panelWidth, panelHeight, panelX, panelY);
            }


            if(this.mode == 1) {
                UiUtil.drawTextLines(g, entries, MainCanvas.menuFont, 120, lineY, 3, 0xffffff);
            }
            else if(this.mode == 5) {
                ImageDraw.fillRect(g, 0, 0, 0, 240, 320);

                if(MenuScene.exitImage == null) {
                    MenuScene.exitImage = Image.createImage("/exit.png");
                }

                g.drawImage(MenuScene.exitImage, 120, 160, 3);

                UiUtil.drawTextLines(g, entries, MainCanvas.menuFont, 120, lineY, 3, 0xffffff);
            }
            else if(this.mode == 3 || this.mode == 4) {
                if(this.mode == 4) {
                    String txt = ((NamedItem)this.entries.elementAt(this.selected)).text;
                    // textLine is a row of the label strip, or -1 when the text is not in
                    // menuLabels.
                    int textLine = UiUtil.indexOfMenuLabel(txt, state);
                    if(panelShown) {
                        panelMenuShown = true;
                        // Rows are itemSpacing + 8 apart and start 90 pixels above baseY, which
                        // matches the panel drawn at panelY - 90.
                        for(int i = 0; i < visibleRows; i++) {
                            String label = ((NamedItem)this.entries.elementAt(scrollOffset + i)).text;
                            UiUtil.indexOfMenuLabel(label, state);
                            int offsetStep = MenuScene.itemSpacing + 8;

                            int dY = baseY + offsetStep * i - 90;
                            // selected is compared with the window row i, and the frame is centred
                            // vertically on that row.
                            if(selected == i) {
                                UiUtil.drawFrame(g, panelX, dY - (UiUtil.getFrameImage().getHeight() >> 1));
                            }

                            if(mode == 4) {
                                label.equals("\u66f4\u591a\u6e38\u620f");
                                UiUtil.drawMenuLabel(g, UiUtil.indexOfMenuLabel(label,state), textX, dY);
                            }
                        }
                    } else {
                        panelMenuShown = false;
                        txt.equals("\u66f4\u591a\u6e38\u620f");
                        // Known labels are drawn from the label strip; other text falls back to
                        // red font text anchored bottom-centre.
                        if(textLine >= 0) {
                            UiUtil.drawMenuLabel(g, textLine, textX, panelY + panelHeight / 2 - 10);
                        } else {
                            UiUtil.drawText(g, txt, MainCanvas.menuFont, textX, panelY + panelHeight / 2, 33, 0xff0000);
                        }
                    }
                }
                else {
                    panelMenuShown = false;
                    // Each visible row draws entry scrollOffset + i as outlined text, starting 59
                    // pixels above baseY and stepping down one row height each time.
                    for(int i = 0; i < this.visibleRows; i++) {
                        String line = null;
                        if(this.mode == 4) {
                            line = ((NamedItem)this.entries.elementAt(this.scrollOffset + i)).text;
                        }
                        else {
                            line = ((String)this.entries.elementAt(this.scrollOffset + i));
                        }

                        int offsetStep = MenuScene.itemSpacing + 8;
                        int dY = baseY + offsetStep * i - 59;
                        UiUtil.drawOutlinedText(g, line, MainCanvas.menuFont, textX, dY, 3, 0xFFF895, 0x413975);
                    }
                }
            }

            ImageDraw.resetClip(g);

            // A softkey label that matches buttonLabels is drawn from the button image; any other
            // label is drawn as white text near the bottom edge at y 318.
            if(this.leftItem != null) {
                int buttonIndex = UiUtil.indexOfButton(this.leftItem.text);
                if(buttonIndex >= 0) {
                    UiUtil.drawConfirmButton(g, buttonIndex, host.canvas.leftSoftkeyX + 36, 303);
                }
                else {
                    UiUtil.drawText(g, this.leftItem.text, MainCanvas.menuFont, host.canvas.leftSoftkeyX, 318, host.canvas.softkeyAnchor | 0x20, 0xffffff);
                }
            }

            if(this.rightItem != null) {
                int buttonIndex = UiUtil.indexOfButton(this.rightItem.text);
                if(buttonIndex >= 0) {
                    UiUtil.drawConfirmButton(g, buttonIndex, host.canvas.screenWidth, 303);
                }
                else {
                    UiUtil.drawText(g, this.rightItem.text, MainCanvas.menuFont, host.canvas.screenWidth-34, 318, host.canvas.softkeyAnchor | 0x20, 0xffffff);
                }
            }

            ImageDraw.resetClip(g);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks key codes in a fixed order and handles only the first one that is pressed, so each
     * call acts on a single key.
     */
    public final int handleKey() {
        int actionId = -1;

        try {
            // This is the largest allowed scrollOffset; for example, 8 entries and 5 rows give 3.
            int maxScroll = this.entryCount - this.visibleRows;
            if(Input.isKeyPressed(1)) {
                // Outside the mode-4 panel, codes 1 and 2 scroll the list. Inside it they move the
                // selection, scrolling at the edge rows and wrapping at both ends.
                if(this.mode != 4 || !this.listVisible) {
                    if(this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                    return actionId;
                }

                // From the very first entry the selection wraps to the last: selected goes to the
                // bottom row and the window to maxScroll. For example, 8 entries and 5 rows give
                // offset 3 and row 4, which is entry 7.
                if(this.scrollOffset + this.selected == 0) {
                    this.selected = this.visibleRows - 1;
                    this.scrollOffset = maxScroll;
                }
                else if(this.selected == 0) {
                    --this.scrollOffset;
                }
                else {
                    --this.selected;
                }
            }
            else if(Input.isKeyPressed(2)) {
                System.out.println("00000000000000000000000000000000000");
                if(this.mode != 4 || !this.listVisible) {
                    System.out.println("1111111111111111111111111111111111111");
                    // Scrolling down here requires listVisible, while scrolling up in the matching
                    // branch does not.
                    if(this.listVisible && this.scrollOffset < maxScroll) {
                        ++this.scrollOffset;
                    }
                    return actionId;
                }

                // From the last entry the selection wraps back to the top of the list.
                if(this.scrollOffset + this.selected == this.entryCount - 1) {
                    this.selected = 0;
                    this.scrollOffset = 0;
                }
                else if(this.selected == this.visibleRows - 1) {
                    ++this.scrollOffset;
                }
                else {
                    ++this.selected;
                }
            }
            else {
                // Codes 4 and 8 cycle selected over all entries, wrapping at both ends, but only
                // while the mode-4 panel is hidden. Other modes ignore them and return -1 without
                // clearing Input.
                if(Input.isKeyPressed(4)) {
                    if(this.mode == 4) {
                        if(!this.listVisible) {
                            if(this.selected == 0) {
                                this.selected = this.entryCount - 1;
                            }
                            else {
                                --this.selected;
                            }
                        }

                        Input.clear();
                    }
                    return actionId;
                }

                if(Input.isKeyPressed(8)) {
                    if(this.mode == 4) {
                        if(!this.listVisible) {
                            if(this.selected == this.entryCount - 1) {
                                this.selected = 0;
                            }
                            else {
                                ++this.selected;
                            }
                        }

                        Input.clear();
                    }
                    return actionId;
                }

                // Codes 262144 and 65536 confirm. In mode 4 the entry under the cursor supplies
                // the action, falling back to leftItem's when the entry holds -1. Other modes use
                // leftItem's action, or -1 when there is no leftItem.
                if(Input.isKeyPressed(262144)) {
                    if(this.mode == 4) {
                        actionId = ((NamedItem)this.entries.elementAt(this.scrollOffset + this.selected)).actionId;
                        if(actionId == -1) {
                            actionId = this.leftItem.actionId;
                        }
                    }
                    else {
                        if(this.leftItem == null) {
                            actionId = -1;
                        }
                        else {
                            actionId = this.leftItem.actionId;
                        }
                    }

                    Input.clear();
                    return actionId;
                }

                if(Input.isKeyPressed(65536)) {
                    if(this.mode == 4) {
                        actionId = ((NamedItem)this.entries.elementAt(this.scrollOffset + this.selected)).actionId;
                        if(actionId == -1) {
                            actionId = this.leftItem.actionId;
                        }
                    }
                    else {
                        if(this.leftItem == null) {
                            actionId = -1;
                        }
                        else {
                            actionId = this.leftItem.actionId;
                        }
                    }

                    Input.clear();
                    return actionId;
                }

                // Any other key, or no key, returns -1 without clearing Input.
                if(!Input.isKeyPressed(131072)) {
                    return actionId;
                }

                // While the item panel is shown, code 131072 returns 14 whatever the entry holds.
                // Otherwise it returns rightItem's action, or -1.
                if(this.panelMenuShown) {
                    actionId = ((NamedItem)this.entries.elementAt(this.scrollOffset + this.selected)).actionId;
                    if(actionId == -1) {
                        actionId = 14;
                    }

                    actionId = 14;
                }
                else if(this.rightItem != null) {
                    actionId = this.rightItem.actionId;
                }
                else {
                    actionId = -1;
                }
            }

            // Only the mode-4 list moves of codes 1 and 2 and the code 131072 branch reach this
            // point.
            Input.clear();
            return actionId;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    private void clearLeftItem() {
        this.leftItem = null;
        return;
    }

    private void clearRightItem() {
        this.rightItem = null;
        return;
    }

    public final void reset() {
        try {
            this.selected = 0;
            this.scrollOffset = 0;
            if(this.entries != null) {
                // Empties the Vector in place; a Vector that was passed to showList is therefore
                // emptied too, since entries refers to the same object.
                this.entries.removeAllElements();
            }

            this.mode = 0;
            this.clearLeftItem();
            this.clearRightItem();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
