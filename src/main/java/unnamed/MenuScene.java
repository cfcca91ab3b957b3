/*
 * Runs the menu screen as a state machine kept in static fields. tickState calls loadResources
 * once per tick while state is 11, loading images and sizing the list, and the menu widget is
 * created before the first enterState call. Afterwards tick routes keys: states 3 and 24 handle a
 * key press themselves, and other states pass the widget's handleKey result to onAction, which
 * mostly calls enterState. enterState empties the widget and input, then fills it with the items,
 * text and softkey actions of the new state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu screen: resource loading, the menus and the resume overlay
public final class MenuScene extends GameScreen {
    /**
     * Created only in the last loading step; enterState uses it without a null check, while
     * handleSelection checks it.
     */
    public static MenuScreen menu = null; // shared menu widget
    public static int state = 0; // current menu state
    /**
     * onShow sets it only when the state is not already 24, so leaving the overlay never returns
     * to 24 itself.
     */
    public static int previousState = 0; // state to return to
    /**
     * Chooses between the two paints of paintMenu: true gives the full-screen centered text, false
     * the outlined hint.
     */
    public static boolean resumeOverlay = false; // set when the screen is shown again
    public static int barHeight = 0; // menu item bar height
    public static int logoHeight = 0;
    public static int listHeight = 0;
    public static int itemsPerPage = 0;
    public static int itemSpacing = 0;
    public static Image exitImage = null;
    public static Image menuBack; // menu background sprite
    public static Image logoImage; // logo sprite
    /**
     * False while the state 3 logo holds still; the first key press sets it, and tickMenu then
     * moves logoY up.
     */
    public static boolean scrolled = false;
    public static int logoY = 0;
    /**
     * Also used as the floor for logoY and as the logo Y in state 24.
     */
    public static int scrollLimit = 2;
    public static boolean skipIntro;

    public MenuScene(MainCanvas canvas, int startState) {
        super(canvas, startState);
    }

    /**
     * paintState needs Scene.current while state is 11 to draw the loading bar; loadResources sets
     * it back to null when loading ends.
     */
    public final void initScene() {
        Scene.current = new Scene();
        state = 11; // start loading
    }

    /**
     * Stops the music and, unless the menu is over the game, switches to state 24, whose next key
     * press returns to previousState and resumes the music.
     */
    public final void onShow() {
        Input.clear();
        if (MainCanvas.musicPlayer != null) {
            MainCanvas.musicPlayer.stop();
        }
        resumeOverlay = true;
        if (!MainCanvas.menuOverGame) {
            if (state != 24) {
                previousState = state; // remember where to go back
            }
            enterState(24);
        }
    }

    public final void onPause() {
        Input.clear();
    }

    /**
     * Leaves state at -1, so paintState draws nothing and tickMenu does nothing until enterState
     * runs again.
     */
    public final void release() {
        menuBack = null;
        logoImage = null;
        menu.reset();
        state = -1;
    }

    public final void paintState(Graphics graphics) {
        if (state == 11) {
            Scene.current.paintStep(graphics, loadProgress); // loading bar
            return;
        } else if (state != -1) {
            MenuScene.paintMenu(graphics);
            return;
        }
    }

    public static void paintMenu(Graphics graphics) {
        try {
            menu.render(graphics, state); // draw menu widget
            // Only state 3 before the logo moves, and state 24, get extra text; every other state
            // shows just the widget.
            if ((state != 3 || scrolled) && state != 24) {
                return;
            }
            if (!resumeOverlay) {
                resumeOverlay = false;
                if (!skipIntro) {
                    // outlined hint text near the bottom
                    UiUtil.drawTextLines(graphics, UiUtil.wrapText(MainCanvas.getText(24), MainCanvas.menuFont, MainCanvas.wrapWidth), MainCanvas.menuFont, 119, 310, 33, 657005);
                    UiUtil.drawTextLines(graphics, UiUtil.wrapText(MainCanvas.getText(24), MainCanvas.menuFont, MainCanvas.wrapWidth), MainCanvas.menuFont, 120, 309, 33, 657005);
                    UiUtil.drawTextLines(graphics, UiUtil.wrapText(MainCanvas.getText(24), MainCanvas.menuFont, MainCanvas.wrapWidth), MainCanvas.menuFont, 121, 310, 33, 657005);
                    UiUtil.drawTextLines(graphics, UiUtil.wrapText(MainCanvas.getText(24), MainCanvas.menuFont, MainCanvas.wrapWidth), MainCanvas.menuFont, 120, 311, 33, 657005);
                    UiUtil.drawTextLines(graphics, UiUtil.wrapText(MainCanvas.getText(24), MainCanvas.menuFont, MainCanvas.wrapWidth), MainCanvas.menuFont, 120, 310, 33, 15368349);
                }
                return;
            }
            ImageDraw.fillRect(graphics, 0, 0, 0, 240, 320); // black bg
            // Y centers one font line on a 320-high screen, e.g. font height 16 gives (320 - 16) /
            // 2 = 152.
            UiUtil.drawTextLines(graphics, UiUtil.wrapText(MainCanvas.getText(24), MainCanvas.menuFont, MainCanvas.wrapWidth), MainCanvas.menuFont, 120, (320 - MainCanvas.menuFont.getHeight()) / 2, 33, 16777215); // centered text
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * State 3 needs two key presses to leave the logo: the first starts the scroll, the second
     * jumps logoY to scrollLimit and enters state 4 at once.
     */
    public final void tick() {
        if (state == 3) {
            if (Input.isKeyPressed()) {
                if (scrolled) {
                    logoY = scrollLimit;
                    enterState(4);
                } else {
                    scrolled = true;
                }
            }
        } else if (state == 24) {
            if (Input.isKeyPressed()) {
                resumeOverlay = false;
                enterState(previousState);
                // Music resumes only after a key press leaves state 24, since onShow stopped it.
                if (MainCanvas.musicPlayer != null) {
                    MainCanvas.musicPlayer.resume();
                    return;
                }
            }
        } else {
            MenuScene.handleSelection();
        }
    }

    public static void handleSelection() {
        try {
            if (menu != null) {
                MenuScene.onAction(menu.handleKey());
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    private static void onAction(int actionId) { // handle menu selection
        // -1 is the action of the stage rows and of some softkeys, so choosing them does nothing
        // here.
        if (actionId == -1) {
            return;
        }
        switch (actionId) {
            case 4:
                enterState(4);
                break;
            case 5:
                enterState(5);
                break;
            case 6:
                enterState(6);
                break;
            case 7: {
                // toggle music and update the item's label
                boolean enabled = !MainCanvas.musicPlayer.enabled;
                MainCanvas.musicPlayer.enabled = enabled;
                if (enabled) {
                    System.out.println("222222222222222222222");
                    MainCanvas.musicPlayer.play(MainCanvas.modeMenu, -1);
                } else {
                    MainCanvas.musicPlayer.stop();
                }
                // The label is rebuilt as in states 4 and 13: text 6 followed by text 14 or 15,
                // depending on enabled.
                String musicText = MainCanvas.musicPlayer.enabled ? MainCanvas.getText(14) : MainCanvas.getText(15);
                String label = new StringBuffer().append(MainCanvas.getText(6)).append(musicText).toString();
                // Replaces the text of the selected row, which is the music row just chosen.
                menu.setItemText(label, menu.selected);
                break;
            }
            case 8:
                enterState(8);
                break;
            case 9:
                enterState(9);
                break;
            // Both 10 and 19 lead to the confirm screen of state 28, whose softkeys send 29 or 30.
            case 10:
            case 19:
                enterState(28); // exit confirm
                break;
            case 12:
                // Leaves the menu for screen 3, the same step enterState(12) takes.
                MainCanvas.instance.switchScreen(3);
                break;
            case 13:
                enterState(13);
                break;
            case 14:
                // Clearing menuOverGame and resetting the widget and input ends the menu without
                // entering a new state.
                menu.reset();
                Input.clear();
                MainCanvas.menuOverGame = false;
                break;
            case 15:
                enterState(15);
                break;
            case 16:
                enterState(16);
                break;
            case 17:
                enterState(17);
                break;
            case 18:
                MainCanvas.menuOverGame = false;
                // menuOverGame is cleared before switching, so a later onShow goes to state 24
                // again.
                MainCanvas.instance.setScreen(2, 4);
                break;
            case 20:
                // A new game clears the chosen entry and the hasSave flag and leaves exactly one
                // entry in the list shown by state 5.
                Progress.deleteSave(); // reset all progress
                MainCanvas.stageIndex = 0;
                MainCanvas.hasSave = false;
                MainCanvas.stagesUnlocked = 1;
                enterState(5);
                break;
            case 21:
                enterState(21);
                break;
            case 22:
                enterState(22);
                break;
            case 25:
                // The selected row index chooses the text shown in state 25, which is text 29 +
                // stageIndex.
                MainCanvas.stageIndex = menu.selected;
                enterState(25);
                break;
            case 27:
                MainCanvas.instance.midlet.WebRequest();
                // The loop flags are cleared before quit; action 30 does the same but skips
                // the web request.
                MainCanvas.gameLoopActive = false;
                MainCanvas.menuOverGame = false;
                MainCanvas.instance.quit();
                break;
            case 29:
                MainCanvas.instance.midlet.WebRequest();
                MainCanvas.gameLoopActive = false;
                MainCanvas.menuOverGame = false;
                MainCanvas.instance.quit();
                break;
            case 30:
                MainCanvas.gameLoopActive = false;
                MainCanvas.menuOverGame = false;
                MainCanvas.instance.quit();
                break;
            default:
                break;
        }

    }

    public static void enterState(int newState) { // switch menu state and set up items
        // Clearing the widget and input first keeps the old state's items, softkeys and buffered
        // keys out of the new one.
        menu.reset();
        Input.clear();
        MenuScene.state = newState;
        // -1 leaves the widget empty, and paintState draws nothing for it.
        if (newState == -1) {
            return;
        }
        switch (newState) {
            case 0:
                menu.showMessage(MainCanvas.getText(0));
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(1), 1));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(2), 2));
                break;
            case 3:
                scrolled = false;
                // Places the logo so it ends two text lines above the bottom, e.g. logo 100 and
                // font 16 give 320 - 100 - 32 = 188. This needs logoImage to be loaded.
                menu.showLogo(320 - logoImage.getHeight() - (MainCanvas.fontHeight << 1));
                break;
            case 4: {
                // With a save, the first item goes through state 21, whose left softkey sends
                // action 20 that deletes progress, and a second item opens the list of state 5;
                // without a save the first item sends 20 directly.
                if (MainCanvas.hasSave) {
                    menu.addItem(new NamedItem(menu, MainCanvas.getText(4), 21));
                    menu.addItem(new NamedItem(menu, MainCanvas.getText(22), 5));
                } else {
                    menu.addItem(new NamedItem(menu, MainCanvas.getText(4), 20));
                }
                String musicText = MainCanvas.musicPlayer.enabled ? MainCanvas.getText(14) : MainCanvas.getText(15);
                String label = new StringBuffer().append(MainCanvas.getText(6)).append(musicText).toString();
                menu.addItem(new NamedItem(menu, label, 7));
                menu.addItem(new NamedItem(menu, MainCanvas.getText(5), 6));
                menu.addItem(new NamedItem(menu, MainCanvas.getText(7), 8));
                menu.addItem(new NamedItem(menu, MainCanvas.getText(25), 22));
                menu.addItem(new NamedItem(menu, MainCanvas.getText(8), 9));
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), -1));
                menu.showMenu();
                break;
            }
            case 5:
                // Shows one row per entry up to stagesUnlocked, using texts 26 onward; the left softkey
                // (25) reads the selected row.
                for (int index = 0; index < MainCanvas.stagesUnlocked; ++index) {
                    menu.addItem(new NamedItem(menu, MainCanvas.getText(26 + index), -1));
                }

                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), 25));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 4));
                menu.showMenu();
                break;
            case 6:
                // The text states show wrapped text; a right softkey sending 4 returns to the main
                // menu of state 4, and one sending 13 returns to the menu of state 13.
                menu.showList(UiUtil.wrapText(MainCanvas.getText(10), MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 4));
                break;
            case 8:
                System.out.println(new StringBuffer().append("----------").append(MainCanvas.getText(11)).toString());
                menu.showList(UiUtil.wrapText(MainCanvas.getText(11), MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 4));
                break;
            case 9:
                menu.showList(UiUtil.wrapText(MainCanvas.getText(12), MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), 10));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 4));
                break;
            case 12:
                MainCanvas.instance.switchScreen(3);
                break;
            case 13: {
                // Its rows send 14, which closes the menu, 7, the music toggle, and 17 and 15,
                // states whose right softkeys come back here.
                menu.addItem(new NamedItem(menu, MainCanvas.getText(19), 14));
                String musicText = MainCanvas.musicPlayer.enabled ? MainCanvas.getText(14) : MainCanvas.getText(15);
                String label = new StringBuffer().append(MainCanvas.getText(6)).append(musicText).toString();
                menu.addItem(new NamedItem(menu, label, 7));
                menu.addItem(new NamedItem(menu, MainCanvas.getText(5), 17));
                menu.addItem(new NamedItem(menu, MainCanvas.getText(20), 15));
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), -1));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 4));
                menu.showMenu();
                break;
            }
            case 15:
                menu.showList(UiUtil.wrapText(MainCanvas.getText(21), MainCanvas.menuFont, MainCanvas.wrapWidth));
                // Action 18 clears menuOverGame and switches to screen 2.
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), 18));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 13));
                break;
            case 16:
                // Shows text 12 like state 9, but its left softkey sends 19, the same exit confirm
                // as 10, and its right softkey returns to state 13.
                menu.showList(UiUtil.wrapText(MainCanvas.getText(12), MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), 19));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 13));
                break;
            case 17:
                menu.showList(UiUtil.wrapText(MainCanvas.getText(10), MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 13));
                break;
            case 21:
                menu.showList(UiUtil.wrapText(MainCanvas.getText(23), MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), 20));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 4));
                break;
            case 22:
                // A fixed prompt is used here instead of a text index; the left softkey sends 27,
                // which makes the web request and quits.
                menu.showList(UiUtil.wrapText("是否退出游戏，访问更多精彩游戏频道？",
                        MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), 27));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 4));
                break;
            case 24:
                // The overlay places the logo at scrollLimit, the same height at which the state 3
                // scroll ends.
                menu.showLogo(scrollLimit);
                break;
            case 25: {
                // stageIndex must keep 29 + stageIndex a valid text index.
                menu.showList(UiUtil.wrapText(MainCanvas.getText(29 + MainCanvas.stageIndex), MainCanvas.menuFont, MainCanvas.wrapWidth));
                // The left softkey sends 12, leaving for screen 3 with the chosen stageIndex; the
                // right one returns to the list of state 5.
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), 12));
                menu.setRightItem(new NamedItem(menu, MainCanvas.getText(9), 5));
                break;
            }
            case 26:
                // Has only a left softkey, which sends 18 to clear menuOverGame and switch to
                // screen 2.
                menu.showList(UiUtil.wrapText(MainCanvas.getText(33), MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setLeftItem(new NamedItem(menu, MainCanvas.getText(3), 18));
                break;
            case 28:
                // The list text is empty; the two fixed softkey labels send 29, which also makes
                // the web request, or 30, which only quits.
                menu.showListExit(UiUtil.wrapText("", MainCanvas.menuFont, MainCanvas.wrapWidth));
                menu.setLeftItem(new NamedItem(menu, "确认", 29));
                menu.setRightItem(new NamedItem(menu, "退出", 30));
                break;
            default:
                break;
        }
    }

    private void tickMenu(int menuState) {
        if (menuState == -1) {
            return;
        }
        switch (menuState) {
            case 3:
                if (scrolled) {
                    // Moves the logo up 5 pixels per tick, e.g. from 102 with scrollLimit 2 it
                    // takes 20 ticks; the clamp keeps it from passing scrollLimit.
                    logoY -= 5;
                    if (logoY <= scrollLimit) {
                        logoY = scrollLimit;
                        enterState(4);
                    }
                }
                break;
            case 11:
                // Loading goes on one step per tick until loadResources calls enterState, which
                // moves state away from 11.
                loadResources();
                return;
            default:
                break;
        }

    }

    public final void tickState() {
        tickMenu(state);
    }

    // Loads the menu resources step by step, advancing loadProgress
    private void loadResources() {
        try {
            // Each call advances one step: below 5 it sets 5, below 60 it loads images, below 85
            // it sizes the list, below 100 it creates the widget, and at exactly 100 it finishes.
            // paintState draws the bar from loadProgress between these steps.
            if (loadProgress > 100) {
                return;
            }
            if (loadProgress < 5) {
                loadProgress = 5; // start loading
            } else if (loadProgress < 60) {
                menuBack = Image.createImage("/menuback.png");
                logoImage = Image.createImage("/logo.png");
                Image.createImage("/cr.png");
                loadProgress = 60;
            } else if (loadProgress < 85) {
                // logoImage was loaded by the previous step.
                logoHeight = logoImage.getHeight();
                barHeight = itemSpacing = MainCanvas.fontHeight;
                // Example: a font height of 16 and a logo 100 high give 320 - 16 - 100 - 6 = 198,
                // so itemsPerPage = 198 / 16 = 12.
                listHeight = 320 - barHeight - logoHeight - 6;
                itemsPerPage = listHeight / itemSpacing;
                // Keeps itemsPerPage at least 1 when the list area is smaller than one item.
                if (itemsPerPage == 0) {
                    itemsPerPage = 1;
                }
                loadProgress = 85;
            } else {
                if (loadProgress >= 100) {
                    // The loading scene is dropped once loading ends, since only state 11 paints
                    // it.
                    Scene.current = null;
                    // A start state of -1 means the normal start: the logo of state 3, with menu
                    // music started here if music is enabled.
                    if (startState == -1) {
                        System.out.println(new StringBuffer().append("MainCanvas.m_music.GetSwitchStatus()   ")
                                .append(MainCanvas.musicPlayer.enabled).toString());
                        startState = 3;
                        if (MainCanvas.musicPlayer.enabled) {
                            MainCanvas.musicPlayer.enabled = true;
                            System.out.println("33333333333333333333");
                            MainCanvas.musicPlayer.play(MainCanvas.modeMenu, -1);
                        } else {
                            MainCanvas.musicPlayer.enabled = false;
                        }
                    }

                    enterState(startState);
                    // Menu music is also started for start states 4 and 5; a -1 start became 3
                    // above and is handled there.
                    if (startState != 4 && startState != 5) {
                        return;
                    }
                    System.out.println("4444444444444444444");
                    MainCanvas.musicPlayer.play(MainCanvas.modeMenu, -1); // play menu music
                    return;
                }
                // The widget exists from here on, one call before the first enterState.
                menu = new MenuScreen(this); // create menu widget
                loadProgress = 100;
                musicReady = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
