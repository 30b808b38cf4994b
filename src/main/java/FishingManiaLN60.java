/*
 * Runs a small fishing game as a MIDlet on the Nokia UI and sound APIs. Constructing the MIDlet
 * builds GameCanvas, which loads every image and sound and then runs one thread that calls update
 * each frame. update picks a draw method from an integer state and paints into a shared off-screen
 * image that paint copies to the screen. keyPressed moves the state through area choice, casting,
 * the hook window, the fight, the win or lose screen and the result, and opens a pop-up menu drawn
 * by MenuBoard. Catches of the first eight fish kinds are ranked into five record-store entries,
 * which ScoreScreen reads back to list high scores or to show instruction and credit text.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet shell that owns the assets shared by the canvases. GameCanvas fills the image and sound
 * fields from its constructor, and ScoreScreen reads the text boards, fish images and fish names
 * from here.
 */
public class FishingManiaLN60 extends MIDlet {
    /**
     * Created in the constructor; ScoreScreen makes it current again when the right soft key
     * leaves a text screen.
     */
    GameCanvas gameCanvas;
    /**
     * Single generator behind randomRange and randomSigned, so every random choice in the game
     * comes from this one sequence.
     */
    Random random = new Random();
    Image logoImage;
    Image menuImage;
    Image[] strImages;
    Image areaImage;
    Image[] areaImages;
    Image[] pullImages;
    Image[] zImages;
    Image[] mulImages;
    Image[] pointImages;
    Image targetImage;
    Image fishImage;
    /**
     * Indexed by fishIndex in the same order as fishNames; the files are numbered from 1, so f_1
     * is index 0.
     */
    Image[] fishImages;
    /**
     * Loaded from f_99 and drawn only on the game-over screen.
     */
    Image missingFishImage;
    Image ldcImage;
    Image boxImage;
    Image successImage;
    Image failImage;
    /**
     * Off-screen image the size of the canvas; every draw method paints into it through graphics,
     * and paint only copies it.
     */
    Image backBuffer;
    Image textBoard;
    Image textBoard2;
    Image keyImage;
    Image starImage;
    Image tImage;
    Image goodImage;
    /**
     * Set at the end of the GameCanvas constructor, which finishes before the MIDlet constructor
     * starts the game thread, so update finds it assigned.
     */
    Graphics graphics;
    /**
     * fishIndex indexes this array. Its length sets how many fish images are loaded and the range
     * startFight draws from. Entries from index 8 on are not saved as scores, and index 8 sends
     * the result screen on to the game-over screen.
     */
    String[] fishNames = new String[]{"Crucian Carp", "Carp", "Catfish", "Barbel", "Chub", "Bream", "Snakehead", "Salmon", "Girl", "Mermaid", "Shoe", "Can"};
    Sound introSound;
    Sound hookSound;
    Sound failSound;
    Sound winSound;
    /**
     * Tune data handed unchanged to the Sound constructor in GameCanvas, with the same format
     * argument for all four tunes.
     */
    byte[] introTune = new byte[]{2, 74, 58, 64, 4, 0, 115, 28, -59, 21, 97, 86, 21, 65, 86, 21, 97, 86, -112, -127, -122, 24, -127, -120, 24, 97, -122, 24, 65, -120, 22, -127, 88, 19, -127, 22, 17, 97, 54, 21, 97, 100, 22, -127, 88, 19, -127, 24, 36, -29, 14, 49, 68, 88, 77, -123, 80, 86, 4, -32, 70, 9, 57, 3, 76, 52, -61, -116, 81, 22, 19, 65, 54, -107, -127, -122, 16, -127, 104, 21, 97, 54, 17, 66, 76, 32};
    byte[] hookTune = new byte[]{2, 74, 58, 64, 4, 0, 37, 34, -61, 76, 56, -59, 17, 98, 78, 49, 68, 88, 77, -124, 88, 77, -123, 88, 105, 6, -112, 65, 4, 8};
    byte[] failTune = new byte[]{2, 74, 58, 64, 4, 0, 39, 32, -59, 21, 97, 56, 17, -126, 78, 49, 68, -40, 69, -119, 57, 3, 80, 56, -61, 76, 52, -126, 8, 32, 64};
    byte[] winTune = new byte[]{2, 74, 58, -128, 64, 1, -110, 77, -88, -126, -48, 39, 20, -111, -126, 13, 65, 39, 32, 0};
    /**
     * Used by exitApp to reach destroyApp and notifyDestroyed from the nested canvas.
     */
    FishingManiaLN60 midlet = this;
    /**
     * Fetched during field initialization; startApp, showScores and ScoreScreen all switch screens
     * through it.
     */
    Display display = Display.getDisplay(this);

    /**
     * The canvas constructor loads all assets before the thread starts, so the first update
     * already has images, sounds and the back buffer. Frames are drawn even before startApp makes
     * the canvas visible.
     */
    public FishingManiaLN60() {
        this.gameCanvas = new GameCanvas(this);
        new Thread(this.gameCanvas).start();
    }

    /**
     * Empty, so exitApp's call here releases nothing before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    /**
     * Also runs when the MIDlet resumes, which puts the game canvas back even if a score or text
     * screen was showing.
     */
    public void startApp() throws MIDletStateChangeException {
        this.display.setCurrent(this.gameCanvas);
    }

    /**
     * Game screen and loop in one: run calls update on a timer, update draws the frame for the
     * current state into the MIDlet's back buffer, and keyPressed changes state, menu and fight
     * inputs. Both update and keyPressed are synchronized on this canvas, so a key press never
     * lands in the middle of a frame.
     */
    static class GameCanvas extends FullCanvas implements Runnable {
        /**
         * Holds one of the state constants below; only update and keyPressed switch on it, and
         * handleMenu assigns it.
         */
        int state;
        public final int stateIntro = 10;
        public final int stateMenu = 20;
        public final int stateSelect = 30;
        public final int stateCast = 40;
        public final int stateFight = 55;
        public final int stateLost = 60;
        public final int stateCatch = 70;
        public final int stateResult = 80;
        public final int stateGameOver = 90;
        public final int zeroValue = 0;
        public final int oneValue = 1;
        public final int twoValue = 2;
        public final int threeValue = 3;
        public final int eightValue = 8;
        public final int maxDepth = 150;
        public final int spanLimit = 150;
        public final int zeroCode = 0;
        public final int oneCode = 1;
        public final int twoCode = 2;
        public final int threeCode = 3;
        public final int fourCode = 4;
        /**
         * Bounds of the hook window on the pullTimer countdown: the cue shows while pullTimer is
         * from pullStart up to below pullWindow. startFight replaces these tier 0 defaults for
         * each cast.
         */
        int pullWindow = 5;
        int pullStart = -5;
        /**
         * Number of catches needed to land the fish, and the divisor for the line bar height in
         * moveFish. startFight only assigns values from 3 to 7, so the division there has a
         * non-zero divisor.
         */
        int lineCapacity = 3;
        int screenWidth;
        int screenHeight;
        /**
         * hits counts bumps of the cursor into the fight area's edges (5 loses the fish); catches
         * counts frames where the cursor lands on the fish. drawWin, drawLose and the Restart and
         * Back items reset both.
         */
        int hits;
        int catches;
        /**
         * targetX and targetY place the fish during the fight; cursorX and cursorY place the
         * player's cross hairs.
         */
        int targetX;
        int targetY;
        int cursorX;
        int cursorY;
        /**
         * areaIndex is 0 to 3 from keys 1 to 4 on the area screen; pointIndex is 0 to 5 from keys
         * 1 to 6 when casting.
         */
        int areaIndex;
        int pointIndex;
        /**
         * Toggled on each unpaused frame by drawFishing; it selects the animation frame and the
         * offsets drawLines uses.
         */
        boolean flip;
        /**
         * True from a cast until the win or lose screen draws. It picks which half of drawFishing
         * runs and which key branch handles the cast state.
         */
        boolean hooked;
        /**
         * Countdown to the bite, set to 40..69 by startFight and decreased by one on each unpaused
         * cast frame.
         */
        int pullTimer;
        /**
         * Frame counter for the win, lose, result and game-over screens; keyPressed ignores
         * confirm keys there while it is 10 or less. After passing 100 it drops back to 10.
         */
        int timer;
        /**
         * Direction chosen in the fight: 0 random drift, 1 left, 2 right, 3 up, 4 down. It
         * persists until another direction key, and is reset to 0 when a fight starts.
         */
        int moveDir;
        /**
         * Set to 5 on each catch; the "good" image shows while it is above 1, which is the catch
         * frame plus the three after it.
         */
        int flashTimer;
        int deltaY;
        int deltaX;
        int fishIndex;
        int fishWeight;
        /**
         * Sleep between frames in run; the menu and select cases of update set it back to 150.
         */
        int frameDelay = 150;
        /**
         * Counted up by run, capped at 26; drawIntro leaves the intro when it reaches 15, about
         * 2.25 s at 150 ms a frame.
         */
        int introTimer;
        /**
         * Switched by menu items 3 to 6; soundOn gates every sound except the intro, and vibrateOn
         * gates vibrate.
         */
        boolean soundOn = true;
        boolean vibrateOn = true;
        /**
         * Set while the menu is open and by the Pause item. It freezes the cast animation,
         * countdown and collision checks and blocks game keys.
         */
        boolean paused;
        /**
         * Rolled 0..3 on the area screen. It sets the hook window width and weight bonus in
         * startFight and the wave scale in drawWaves.
         */
        int hookTier;
        /**
         * Flat x,y pairs read two at a time by drawFishing, so the length must stay even.
         */
        private int[] pullPoints = new int[]{98, 14, 112, 2, 124, 15, 23, 36, 52, 26, 67, 46, 50, 55, 32, 73, 61, 149, 45, 161, 72, 165, 36, 174};
        /**
         * More flat x,y pairs for the second animated sprite; the same even-length rule applies.
         */
        private int[] mulPoints = new int[]{8, 24, 41, 7, 6, 50, 20, 67, 29, 99, 49, 102, 69, 78, 83, 74, 77, 20, 84, 34, 131, 43, 137, 34, 142, 11, 12, 86, 108, 64, 146, 66, 130, 74, 2, 118, 33, 127, 56, 127, 7, 145, 34, 147, 8, 174, 2, 146, 6, 197, 24, 202, 57, 204, 140, 81, 103, 89, 89, 119, 85, 161, 182, 197, 88, 98};
        /**
         * Six x,y pairs where drawFishing writes the labels 1 to 6, which match the cast keys 1 to
         * 6.
         */
        private int[] labelPositions = new int[]{8, 184, 12, 86, 41, 7, 63, 176, 69, 80, 115, 32};
        /**
         * One row per menuGroup (0 empty, 1 main, 2 in game, 3 settings). Each entry is both a
         * menuLabels index and a handleMenu item code, and -1 ends the row.
         */
        byte[][] menuItems = new byte[][]{{-1}, {0, 2, 1, 18, 14, 13, -1}, {10, 9, 11, 4, 12, 13, -1}, {4, 17, -1}};
        /**
         * Working copy of the current row, filled by setMenu. Its 11 slots exceed the longest row
         * of 7 entries, and the sound toggle rewrites entries in place.
         */
        byte[] menuChoices = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        /**
         * Indexed by the item codes in menuItems and menuChoices; the same code is passed to
         * handleMenu, so label order and handleMenu cases must stay in step.
         */
        String[] menuLabels = new String[]{"New game", "High scores", "Instructions", "Sound on", "Sound off", "Vibrate on", "Vibrate off", "Controls", "Tip", "Resume", "Pause", "Restart", "Back to menu", "Exit", "Credits", "Resume", "Continue", "Back to menu", "Settings"};
        int menuGroup = 0;
        byte menuCursor;
        /**
         * Count of real entries in the current row, excluding the -1 terminator; the cursor wraps
         * within it.
         */
        byte menuSize;
        private MenuBoard menuBoard;
        /**
         * Shown page by page by ScoreScreen when Instructions is chosen.
         */
        String[] instructionLines = new String[]{"First choose where to ", "fish by using keys 1 to 4. ", "Then direct your cast ", "with keys 1 to 6. ", "Once the fish bites ", "(it says 'pull up 5' on ", "the screen) click the ", "joystick or press key ", "5 to hook it. ", "Then push the joystick ", "left/right and up/down ", "or use keys 2,4,6 and 8 ", "to keep the fish in the ", "cross hairs. ", "If you are successful ", "'Oh Yes' appears on the ", "screen and you can click ", "the joystick or press ", "key 5 to see what you've ", "caught."};
        /**
         * Lines for the Credits screen, passed to ScoreScreen as they are.
         */
        String[] creditLines = new String[]{"", "Brightwave : ", "     eng.brightwave.example"};
        private final FishingManiaLN60 outer;

        /**
         * Loads every asset into the owner's fields inside one try block. An exception from any
         * load skips the rest of that block without a message, while the menu, sounds and graphics
         * setup after it still run.
         */
        public GameCanvas(FishingManiaLN60 owner) {
            super();
            this.outer = owner;
            // Read once; layouts use these cached sizes and the back buffer is created at this
            // size.
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            try {
                owner.ldcImage = Image.createImage("/ldc.png");
                owner.logoImage = Image.createImage("/logo.png");
                owner.menuImage = Image.createImage("/menu.png");
                owner.strImages = new Image[3];

                for(int i = 0; i < owner.strImages.length; ++i) {
                    owner.strImages[i] = Image.createImage("/str_" + i + ".png");
                }

                owner.areaImage = Image.createImage("/area.png");
                owner.areaImages = new Image[4];

                int i;
                // Asset files are numbered from 1, so the array slot is i - 1; the same pattern
                // repeats in the loops below.
                for(i = 1; i <= 4; ++i) {
                    owner.areaImages[i - 1] = Image.createImage("/area_" + i + ".png");
                }

                owner.pullImages = new Image[2];
                owner.mulImages = new Image[2];
                owner.zImages = new Image[2];

                for(i = 1; i <= 2; ++i) {
                    owner.pullImages[i - 1] = Image.createImage("/pul_" + i + ".png");
                    owner.mulImages[i - 1] = Image.createImage("/mul_" + i + ".png");
                    owner.zImages[i - 1] = Image.createImage("/z_" + i + ".png");
                }

                owner.pointImages = new Image[6];

                for(i = 1; i <= 6; ++i) {
                    owner.pointImages[i - 1] = Image.createImage("/point_" + i + ".png");
                }

                owner.targetImage = Image.createImage("/Ttarget.png");
                owner.fishImage = Image.createImage("/fish.png");
                owner.fishImages = new Image[12];

                // Bound is fishNames.length, but the array was sized 12 just above, so the name
                // list cannot grow past 12 without resizing fishImages.
                for(i = 1; i <= owner.fishNames.length; ++i) {
                    owner.fishImages[i - 1] = Image.createImage("/f_" + i + ".png");
                }

                owner.missingFishImage = Image.createImage("/f_99.png");
                owner.successImage = Image.createImage("/success.png");
                owner.failImage = Image.createImage("/fail.png");
                owner.boxImage = Image.createImage("/box.png");
                owner.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
                owner.textBoard = Image.createImage("/textboard.png");
                owner.textBoard2 = Image.createImage("/textboard2.png");
                owner.keyImage = Image.createImage("/key.png");
                owner.starImage = Image.createImage("/star.png");
                owner.tImage = Image.createImage("/T.png");
                owner.goodImage = Image.createImage("/good.png");
            } catch (Exception e) {
            }

            // setMenu(1) loads the main menu row into menuChoices before the first key press can
            // open the menu.
            this.menuBoard = new MenuBoard(this.menuLabels);
            this.setMenu(1);
            this.menuBoard.setTitle("Fishing Mania");
            // The four sounds share the same format argument; play calls on them ignore
            // IllegalArgumentException elsewhere.
            owner.introSound = new Sound(owner.introTune, 1);
            owner.hookSound = new Sound(owner.hookTune, 1);
            owner.failSound = new Sound(owner.failTune, 1);
            owner.winSound = new Sound(owner.winTune, 1);
            owner.graphics = owner.backBuffer.getGraphics();
            // Last step, so the game thread started after this constructor begins on the intro
            // screen.
            this.state = this.stateIntro;
        }

        /**
         * Called once per frame by run and directly by keyPressed after some transitions. Each
         * case draws into the back buffer and then asks for a repaint that copies it.
         */
        public synchronized void update() {
            switch(this.state) {
                case stateIntro:
                    this.drawIntro();
                    this.repaint();
                    return;
                case stateMenu:
                    this.frameDelay = 150;
                    this.drawMainMenu();
                    this.repaint();
                    return;
                case stateSelect:
                    this.frameDelay = 150;
                    this.drawAreaSelect();
                    this.repaint();
                    return;
                case stateCast:
                    this.drawFishing();
                    this.repaint();
                    return;
                // moveFish both advances the fight and draws it, so the fight moves only as fast
                // as frames are produced.
                case stateFight:
                    this.moveFish();
                    this.repaint();
                    return;
                case stateLost:
                    this.drawLose();
                    this.repaint();
                    return;
                case stateCatch:
                    this.drawWin();
                    this.repaint();
                    return;
                case stateResult:
                    this.drawCatch();
                    this.repaint();
                    return;
                case stateGameOver:
                    this.drawFail();
                    this.repaint();
                    return;
                // Any other state draws nothing and leaves the last frame on screen.
                default:
            }
        }

        /**
         * Each draw method calls this last, so an open menu sits on top of the screen and the
         * pause box.
         */
        public void drawMenuBoard() {
            if (this.menuBoard.isVisible()) {
                this.menuBoard.drawMenu(this.outer.graphics, this.menuCursor, this.menuSize, this.menuChoices);
            }

        }

        /**
         * Result screen after a landed catch. Fish indices below 8 get a caption, picture and
         * weight stars, while higher indices show only the picture, set lower.
         */
        public void drawCatch() {
            if (this.timer++ > 100) {
                this.timer = 10;
            }

            this.clearScreen();
            this.outer.graphics.drawImage(this.outer.textBoard2, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.outer.graphics.setColor(0);
            this.outer.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if (this.fishIndex < 8) {
                this.outer.graphics.setColor(0);
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                this.outer.graphics.setFont(font);
                String caption = this.outer.fishNames[this.fishIndex] + " " + this.fishWeight + " lbs";
                this.outer.graphics.drawImage(this.outer.fishImages[this.fishIndex], 30, 67, Graphics.TOP | Graphics.LEFT);

                // one star per 25 lbs
                for(int star = 0; star < this.fishWeight / 25; ++star) {
                    this.outer.graphics.drawImage(this.outer.starImage, 30 + star * 15, 153, Graphics.TOP | Graphics.LEFT);
                }

                // Width is summed one character at a time with the bold font set above and used to
                // centre the caption; for a 100-pixel caption on a 176-pixel canvas x is 88 - 50 =
                // 38.
                int textWidth = 0;
                for(int pos = 0; pos < caption.length(); ++pos) {
                    textWidth += font.stringWidth(caption.substring(pos, pos + 1));
                }

                int x = this.getWidth() / 2 - textWidth / 2;
                this.outer.graphics.drawString(caption, x, 34, Graphics.TOP | Graphics.LEFT);
            } else {
                this.outer.graphics.drawImage(this.outer.fishImages[this.fishIndex], 30, 82, Graphics.TOP | Graphics.LEFT);
            }

            this.outer.graphics.setColor(0);
            this.outer.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // keyPressed turns the right soft key into the select code in this state, so pressing
            // it under this label confirms the screen.
            this.outer.graphics.drawString("OK", 144, 191, Graphics.TOP | Graphics.LEFT);
            this.drawPauseOverlay();
            this.drawMenuBoard();
        }

        /**
         * Game-over screen, reached from the result screen when the catch was fish index 8.
         */
        public void drawFail() {
            if (this.timer++ > 100) {
                this.timer = 10;
            }

            this.clearScreen();
            this.outer.graphics.drawImage(this.outer.textBoard2, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.outer.graphics.setColor(0);
            this.outer.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            this.outer.graphics.drawImage(this.outer.missingFishImage, 30, 82, Graphics.TOP | Graphics.LEFT);
            this.outer.graphics.setColor(0);
            this.outer.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            this.outer.graphics.drawString("OK", 144, 191, Graphics.TOP | Graphics.LEFT);
            this.drawPauseOverlay();
            this.drawMenuBoard();
        }

        /**
         * Only fish indices 0 to 7 reach the high-score table. A fresh ScoreStore is made each
         * time, and addScore reloads the stored records before inserting.
         */
        public void saveCatch() {
            if (this.fishIndex < 8) {
                this.outer.new ScoreStore().addScore(this.fishIndex, this.fishWeight);
            }

        }

        /**
         * Lost-fish screen. Clearing hooked, catches and hits on every frame means the next cast
         * starts with the numbered points and empty bars.
         */
        public void drawLose() {
            if (this.timer++ > 100) {
                this.timer = 10;
            }

            this.clearScreen();
            this.outer.graphics.drawImage(this.outer.failImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawPauseOverlay();
            this.drawMenuBoard();
            this.hooked = false;
            this.catches = 0;
            this.hits = 0;
        }

        /**
         * Landed-fish screen; it clears the same fight state as drawLose so a later cast starts
         * fresh.
         */
        public void drawWin() {
            if (this.timer++ > 100) {
                this.timer = 10;
            }

            this.clearScreen();
            this.outer.graphics.drawImage(this.outer.successImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawPauseOverlay();
            this.drawMenuBoard();
            this.hooked = false;
            this.catches = 0;
            this.hits = 0;
        }

        /**
         * Cast screen. Before a bite it shows the numbered cast points; after startFight it shows
         * the chosen point, runs the bite countdown and ends in the lost state when the hook
         * window passes.
         */
        public void drawFishing() {
            this.clearScreen();
            this.outer.graphics.setColor(62, 153, 255);
            this.outer.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.outer.graphics.drawImage(this.outer.areaImages[this.areaIndex], 95, 85, Graphics.LEFT | Graphics.TOP);
            // animation frame toggles every tick unless paused
            int frame = 0;
            // While paused, frame stays 0 and flip is left alone, so the sprites hold still.
            if (!this.paused) {
                if (this.flip) {
                    this.flip = false;
                    frame = 0;
                } else {
                    this.flip = true;
                    frame = 1;
                }
            }

            int i;
            // Steps over x,y pairs; the same pattern draws the second sprite set below.
            for(i = 0; i < this.pullPoints.length; i += 2) {
                this.outer.graphics.drawImage(this.outer.pullImages[frame], this.pullPoints[i], this.pullPoints[i + 1], Graphics.TOP | Graphics.LEFT);
            }

            for(i = 0; i < this.mulPoints.length; i += 2) {
                this.outer.graphics.drawImage(this.outer.mulImages[frame], this.mulPoints[i], this.mulPoints[i + 1], Graphics.TOP | Graphics.LEFT);
            }

            this.drawWaves();
            // Cast point not yet chosen: label the six points and show the prompt strip at the
            // bottom.
            if (!this.hooked) {
                this.outer.graphics.setColor(0);
                this.outer.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                for(i = 0; i < this.labelPositions.length; i += 2) {
                    this.outer.graphics.drawString("" + (i / 2 + 1), this.labelPositions[i], this.labelPositions[i + 1], Graphics.TOP | Graphics.LEFT);
                }

                this.outer.graphics.drawImage(this.outer.strImages[1], this.screenWidth / 2, this.screenHeight - 6, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                // Draws the picture for the chosen point, then the animated marker at that point's
                // fixed coordinates.
                this.outer.graphics.drawImage(this.outer.pointImages[this.pointIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                switch(this.pointIndex) {
                    case 0:
                        this.outer.graphics.drawImage(this.outer.zImages[frame], 10, 184, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 1:
                        this.outer.graphics.drawImage(this.outer.zImages[frame], 11, 96, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 2:
                        this.outer.graphics.drawImage(this.outer.zImages[frame], 43, 27, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 3:
                        this.outer.graphics.drawImage(this.outer.zImages[frame], 60, 183, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 4:
                        this.outer.graphics.drawImage(this.outer.zImages[frame], 65, 83, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 5:
                        this.outer.graphics.drawImage(this.outer.zImages[frame], 117, 42, Graphics.VCENTER | Graphics.HCENTER);
                }

                // Blinks two frames on, two off: pullTimer 5 gives 1 and draws, 7 gives 3 and
                // skips. Java's remainder is negative for negative counts, so below zero it draws
                // every frame.
                if (this.pullTimer % 4 < 2) {
                    this.outer.graphics.drawImage(this.outer.strImages[2], this.screenWidth / 2, this.screenHeight - 6, Graphics.VCENTER | Graphics.HCENTER);
                }

                if (!this.paused) {
                    --this.pullTimer;
                }

                // With tier 0 the box shows for pullTimer 4 down to -5, ten frames or about 1.5 s;
                // tier 3 narrows this to 1 down to -2, four frames.
                if (this.pullTimer >= this.pullStart && this.pullTimer < this.pullWindow) {
                    // The cue sound and vibration fire only on the first frame of the window. The
                    // countdown moves once per unpaused frame, so they never repeat.
                    if (this.pullTimer == this.pullWindow - 1 && !this.paused) {
                        if (this.soundOn) {
                            try {
                                this.outer.winSound.play(1);
                            } catch (IllegalArgumentException e) {
                            }
                        }

                        this.vibrate();
                    }

                    // Cue box with its text at fixed offsets from the screen centre.
                    this.outer.graphics.drawImage(this.outer.boxImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    this.outer.graphics.setColor(0);
                    this.outer.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    this.outer.graphics.drawString("Pull up OK", this.screenWidth / 2 - 13, this.screenHeight / 2 - 5, Graphics.TOP | Graphics.LEFT);
                } else if (this.pullTimer < this.pullStart) {
                    this.playFail();
                    this.state = this.stateLost;
                    this.timer = 0;
                }
            }

            this.drawPauseOverlay();
            this.drawMenuBoard();
        }

        /**
         * Vibrates for 300 ms when enabled; an IllegalStateException from the call is ignored and
         * the game continues without vibration.
         */
        public void vibrate() {
            if (this.vibrateOn) {
                try {
                    DeviceControl.startVibra(50, 300L);
                } catch (IllegalStateException e) {
                }
            }

        }

        /**
         * Hook tier 1 draws the waves at scale 3, tier 2 at 2, tier 3 at 1, and tier 0 draws none;
         * case 3 falling into default adds nothing.
         */
        public void drawWaves() {
            switch(this.hookTier) {
                case 1:
                    this.drawLines(3);
                    return;
                case 2:
                    this.drawLines(2);
                    return;
                case 3:
                    this.drawLines(1);
                default:
            }
        }

        /**
         * Draws a 13 by 15 grid of short black strokes whose offsets change with flip, multiplied
         * by scale. With flip set, column 1 row 0 gives x = 16 - 1 - 8 = 7 and y = 0, a stroke
         * from (7*scale, 8) to (9*scale, 12).
         */
        void drawLines(int scale) {
            this.outer.graphics.setColor(0);

            for(int col = 1; col < 14; ++col) {
                for(int row = 0; row < 15; ++row) {
                    int x;
                    int y;
                    if (this.flip) {
                        // The mask & 7 keeps each jitter to 0..7 pixels; for rows from 3 up, col
                        // << row has its low three bits clear, so the jitter is 0 there.
                        x = (col << 4) - (col << row & 7) - 8;
                        y = (row << 4) - (row & 7);
                    } else {
                        x = (col << 4) - 2 - (col >> row & 7);
                        y = (row << 4) + 4 - (row & 7);
                    }

                    this.outer.graphics.drawLine(x * scale, y * scale + 8, x * scale + 2 * scale, y * scale + 12);
                }
            }

        }

        /**
         * Area choice screen; keyPressed reads keys 1 to 4 here.
         */
        public void drawAreaSelect() {
            this.clearScreen();
            this.outer.graphics.drawImage(this.outer.areaImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.outer.graphics.drawImage(this.outer.strImages[0], this.screenWidth / 2, 178, Graphics.VCENTER | Graphics.HCENTER);
            this.drawPauseOverlay();
            this.drawMenuBoard();
        }

        /**
         * Also shows while the menu is open, since opening it sets paused.
         */
        public void drawPauseOverlay() {
            if (this.paused) {
                this.outer.graphics.drawImage(this.outer.boxImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                this.outer.graphics.setColor(0);
                this.outer.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                this.outer.graphics.drawString("Pause", this.screenWidth / 2 + 5, this.screenHeight / 2 - 5, Graphics.TOP | Graphics.LEFT);
            }

        }

        /**
         * Title screen drawn beneath the main menu pop-up.
         */
        public void drawMainMenu() {
            this.clearScreen();
            this.outer.graphics.drawImage(this.outer.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.outer.graphics.drawImage(this.outer.menuImage, 2, this.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
            this.drawPauseOverlay();
            this.drawMenuBoard();
        }

        public void clearScreen() {
            // 16777215 is 0xFFFFFF, white; the fill covers the whole canvas before each screen is
            // drawn.
            this.outer.graphics.setColor(16777215);
            this.outer.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        /**
         * Plays the same tune as the hook cue, only when sound is on; an IllegalArgumentException
         * from play is ignored.
         */
        public void playClick() {
            if (this.soundOn) {
                try {
                    this.outer.winSound.play(1);
                } catch (IllegalArgumentException e) {
                }
            }

        }

        /**
         * Failure tune used when a fish is lost or the game-over screen opens; gated by soundOn
         * like playClick.
         */
        public void playFail() {
            if (this.soundOn) {
                try {
                    this.outer.failSound.play(1);
                } catch (IllegalArgumentException e) {
                }
            }

        }

        /**
         * One fight frame. It moves the cursor by moveDir, jitters the fish by a weight-based
         * speed and wraps it inside its box, counts edge bumps and catches, draws the scene and
         * bars, and ends the fight at 5 bumps or lineCapacity catches.
         */
        public void moveFish() {
            if (this.moveDir == 0) {
                // With no direction, drift on the right half (x 88 and up) or lower half (y 108
                // and up) is 0..4, so it only pushes further right or down; elsewhere it is -5..4.
                if (this.cursorX >= 88) {
                    this.deltaX = this.randomSigned(0, 5);
                } else {
                    this.deltaX = this.randomSigned(-5, 5);
                }

                if (this.cursorY >= 108) {
                    this.deltaY = this.randomSigned(0, 5);
                } else {
                    this.deltaY = this.randomSigned(-5, 5);
                }

                this.cursorY += this.deltaY;
                this.cursorX += this.deltaX;
            } else if (this.moveDir == 1) {
                this.cursorX -= 3;
                this.deltaY = this.randomSigned(-7, 7);
                this.cursorY += this.deltaY;
            } else if (this.moveDir == 2) {
                this.cursorX += 3;
                this.deltaY = this.randomSigned(-7, 7);
                this.cursorY += this.deltaY;
            } else if (this.moveDir == 3) {
                this.cursorY -= 3;
                this.deltaX = this.randomSigned(-7, 7);
                this.cursorX += this.deltaX;
            } else if (this.moveDir == 4) {
                this.cursorY += 3;
                this.deltaX = this.randomSigned(-7, 7);
                this.cursorX += this.deltaX;
            }

            // heavier fish move more erratically
            int speed;
            // Example: a 52 lb fish gets speed 10, so each frame it moves -10..9 on each axis.
            if (this.fishWeight < 30) {
                speed = 4;
            } else if (this.fishWeight < 50) {
                speed = 6;
            } else if (this.fishWeight < 80) {
                speed = 10;
            } else if (this.fishWeight < 100) {
                speed = 12;
            } else {
                speed = 14;
            }

            this.targetX += this.randomSigned(-speed, speed);
            this.targetY += this.randomSigned(-speed, speed);
            // A fish leaving x 35..139 reappears 10 pixels inside the opposite side, and the y
            // range 38..168 works the same way.
            if (this.targetX < 35) {
                this.targetX = 129;
            } else if (this.targetX > 139) {
                this.targetX = 45;
            }

            if (this.targetY < 38) {
                this.targetY = 158;
            } else if (this.targetY > 168) {
                this.targetY = 48;
            }

            // Edge bumps are tested before the catch box, so a cursor at an edge cannot score a
            // catch that frame; each bump pushes it 20 pixels back inside.
            if (!this.paused) {
                if (this.cursorX <= 28) {
                    this.cursorX += 20;
                    ++this.hits;
                } else if (this.cursorX >= 149) {
                    this.cursorX -= 20;
                    ++this.hits;
                } else if (this.cursorY <= 31) {
                    this.cursorY += 20;
                    ++this.hits;
                } else if (this.cursorY >= 177) {
                    this.cursorY -= 20;
                    ++this.hits;
                } else if (this.cursorX >= this.targetX - 10 && this.cursorY >= this.targetY - 4 && this.cursorX <= this.targetX + 10 && this.cursorY <= this.targetY + 4) {
                    this.deltaY = this.randomSigned(-30, 30);
                    this.deltaX = this.randomSigned(-20, 20);
                    this.cursorY -= this.deltaY;
                    this.cursorX -= this.deltaX;
                    ++this.catches;
                    this.flashTimer = 5;
                }
            }

            // Draw order: playfield, cross hairs, catch flash, fish, then the two bars on top.
            this.outer.graphics.drawImage(this.outer.targetImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            this.outer.graphics.drawImage(this.outer.tImage, this.cursorX, this.cursorY, Graphics.VCENTER | Graphics.HCENTER);
            if (this.flashTimer > 1) {
                --this.flashTimer;
                this.outer.graphics.drawImage(this.outer.goodImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            }

            this.outer.graphics.drawImage(this.outer.fishImage, this.targetX, this.targetY, Graphics.VCENTER | Graphics.HCENTER);
            this.outer.graphics.setColor(0);
            // Line bar rising from y 121 to at most 42 pixels: with capacity 5 and 2 catches it is
            // 84 / 5 = 16 pixels tall, starting at y 105.
            this.outer.graphics.fillRect(160, 121 - this.catches * 42 / this.lineCapacity, 4, this.catches * 42 / this.lineCapacity);

            // One 4 by 6 block per edge bump, stacked downward from y 82 at an 8-pixel pitch.
            for(int i = 0; i < this.hits; ++i) {
                this.outer.graphics.fillRect(170, 82 + i * 8, 4, 6);
            }

            // Hits are tested first, so a frame that reaches both limits counts as a loss.
            if (this.hits >= 5) {
                this.timer = 0;
                this.state = this.stateLost;
            } else if (this.catches >= this.lineCapacity) {
                this.timer = 0;
                this.state = this.stateCatch;
            }

            this.drawPauseOverlay();
            this.drawMenuBoard();
        }

        /**
         * Any key ends the intro. In the later states the soft keys open the menu, and while the
         * menu is shown they choose or leave an item. With the menu hidden and the game not
         * paused, keys drive the current state.
         */
        public synchronized void keyPressed(int keyCode) {
            if (this.state == this.stateIntro) {
                this.state = this.stateMenu;

                try {
                    // Playing here and in drawIntro at frame 15 gives the same start to the menu
                    // whichever way the intro ends.
                    this.outer.introSound.play(1);
                } catch (IllegalArgumentException e) {
                }

            } else {
                // On the main menu, a key stops the intro tune when getState returns 0.
                if (this.state == this.stateMenu && this.outer.introSound.getState() == 0) {
                    this.outer.introSound.stop();
                }

                // Turns the right soft key into select on the result and game-over screens. The
                // opening test needs -6 or -7, so this press confirms the screen instead of
                // opening the menu.
                if ((this.state == this.stateResult || this.state == this.stateGameOver) && keyCode == -7) {
                    keyCode = -5;
                }

                // soft keys open the hidden menu
                if ((this.state == this.stateMenu || this.state == this.stateSelect || this.state == this.stateCast || this.state == this.stateFight || this.state == this.stateLost || this.state == this.stateCatch || this.state == this.stateResult || this.state == this.stateGameOver) && !this.menuBoard.isVisible() && (keyCode == -6 || keyCode == -7)) {
                    // Opening the menu pauses the game, so the cast countdown and fight collisions
                    // stop behind it.
                    this.paused = true;
                    this.menuBoard.setVisible(true);
                    this.repaint();
                } else if ((this.state == this.stateMenu || this.state == this.stateSelect || this.state == this.stateCast || this.state == this.stateFight || this.state == this.stateLost || this.state == this.stateCatch || this.state == this.stateResult || this.state == this.stateGameOver) && this.menuBoard.isVisible() && (keyCode == -6 || keyCode == -7 || keyCode == 32 || keyCode == -5)) {
                    // Cleared before handleMenu runs so items that need the pause, such as Pause
                    // and updatePause, can set it again.
                    this.paused = false;
                    if (keyCode != -6 && keyCode != 32 && keyCode != -5) {
                        if (keyCode == -7) {
                            // The right soft key leaves the menu: in the main and in-game groups
                            // it just hides it, and in settings it acts as Back to menu (item 17).
                            switch(this.menuGroup) {
                                case 1:
                                case 2:
                                    this.menuBoard.setVisible(false);
                                    break;
                                case 3:
                                    this.handleMenu(17);
                            }
                        }
                    } else {
                        // Left soft key, space or select runs the highlighted item's code.
                        this.handleMenu(this.menuChoices[this.menuCursor]);
                    }

                    this.repaint();
                    return;
                } else if (this.state != this.stateMenu && this.state != this.stateSelect && this.state != this.stateCast && this.state != this.stateFight && this.state != this.stateLost && this.state != this.stateCatch && this.state != this.stateResult && this.state != this.stateGameOver || !this.menuBoard.isVisible() || keyCode == -6) {
                    if (this.paused) {
                        return;
                    }

                    if (this.state == this.stateSelect) {
                        switch(keyCode) {
                            case KEY_NUM1:
                                this.areaIndex = 0;
                                this.state = this.stateCast;
                                break;
                            case KEY_NUM2:
                                this.areaIndex = 1;
                                this.state = this.stateCast;
                                break;
                            case KEY_NUM3:
                                this.areaIndex = 2;
                                this.state = this.stateCast;
                                break;
                            case KEY_NUM4:
                                this.areaIndex = 3;
                                this.state = this.stateCast;
                        }

                        // Rolled on any key in this state, not only 1 to 4; randomRange(0, 4)
                        // gives 0..3.
                        this.hookTier = this.randomRange(0, 4);
                    } else if (this.state == this.stateCast && !this.hooked) {
                        switch(keyCode) {
                            case KEY_NUM1:
                                this.pointIndex = 0;
                                this.startFight();
                                break;
                            case KEY_NUM2:
                                this.pointIndex = 1;
                                this.startFight();
                                break;
                            case KEY_NUM3:
                                this.pointIndex = 2;
                                this.startFight();
                                break;
                            case KEY_NUM4:
                                this.pointIndex = 3;
                                this.startFight();
                                break;
                            case KEY_NUM5:
                                this.pointIndex = 4;
                                this.startFight();
                                break;
                            case KEY_NUM6:
                                this.pointIndex = 5;
                                this.startFight();
                        }
                    } else if (this.state == this.stateCast && this.hooked) {
                        switch(keyCode) {
                            case -5:
                            case 32:
                            case KEY_NUM5:
                                // The hook is accepted with pullTimer from pullStart to pullWindow
                                // inclusive. Pressing while the countdown is still above that
                                // range loses the fish at once.
                                if (this.pullTimer >= this.pullStart && this.pullTimer <= this.pullWindow) {
                                    this.state = this.stateFight;
                                    // The fish starts near one of four corner positions, while the
                                    // cursor starts at 83,98.
                                    switch(this.randomRange(0, 4)) {
                                        case 0:
                                            this.targetX = 121;
                                            this.targetY = 66;
                                            break;
                                        case 1:
                                            this.targetX = 56;
                                            this.targetY = 66;
                                            break;
                                        case 2:
                                            this.targetX = 55;
                                            this.targetY = 156;
                                            break;
                                        default:
                                            this.targetX = 122;
                                            this.targetY = 152;
                                    }

                                    this.cursorX = 83;
                                    this.cursorY = 98;
                                    this.moveDir = 0;
                                } else {
                                    this.state = this.stateLost;
                                    this.timer = 0;
                                    this.playFail();
                                }
                                break;
                            default:
                                // Any other key while waiting for the bite returns without a
                                // repaint.
                                return;
                        }
                    } else if (this.state == this.stateFight) {
                        // Unlisted keys leave moveDir unchanged, so the cursor keeps moving in the
                        // last chosen direction.
                        switch(keyCode) {
                            // -1 to -4 are the up, down, left and right arrow codes.
                            case -4:
                            case KEY_NUM6:
                                this.moveDir = 2;
                                break;
                            case -3:
                            case KEY_NUM4:
                                this.moveDir = 1;
                                break;
                            case -2:
                            case KEY_NUM8:
                                this.moveDir = 4;
                                break;
                            case -1:
                            case KEY_NUM2:
                                this.moveDir = 3;
                        }
                    } else if (this.state == this.stateCatch) {
                        // The first frames of the win screen ignore keys so a held key from the
                        // fight does not skip it.
                        if (this.timer <= 10) {
                            return;
                        }

                        switch(keyCode) {
                            case -5:
                            case 32:
                            case KEY_NUM5:
                                // The score is stored before the result screen appears, so it is
                                // saved even if the player leaves from there.
                                this.saveCatch();
                                this.state = this.stateResult;
                        }
                    } else if (this.state != this.stateLost && this.state != this.stateResult) {
                        if (this.state == this.stateGameOver) {
                            if (this.timer <= 10) {
                                return;
                            }

                            switch(keyCode) {
                                case -5:
                                case 32:
                                case KEY_NUM5:
                                    // After game over the player casts again in the same area;
                                    // update redraws at once. The canvas lock is already held here
                                    // and Java locks are re-entrant, so the synchronized call goes
                                    // through.
                                    this.state = this.stateCast;
                                    this.update();
                            }
                        }
                    } else {
                        if (this.timer <= 10) {
                            return;
                        }

                        switch(keyCode) {
                            case -5:
                            case 32:
                            case KEY_NUM5:
                                // Only fish index 8 leads to the game-over screen; every other
                                // result, and the lose screen, goes back to casting.
                                if (this.state == this.stateResult && this.fishIndex == 8) {
                                    this.timer = 0;
                                    this.state = this.stateGameOver;
                                    this.playFail();
                                } else {
                                    this.state = this.stateCast;
                                }

                                this.update();
                        }
                    }

                } else {
                    // menu navigation while the menu is shown
                    switch(keyCode) {
                        // Cursor wraps: with 6 entries, down from 5 goes to 0 and up from 0 goes
                        // to 5.
                        case -2:
                        case KEY_NUM8:
                            this.menuCursor = (byte)(this.menuCursor + 1);
                            if (this.menuCursor >= this.menuSize) {
                                this.menuCursor = 0;
                            }
                            break;
                        case -1:
                        case KEY_NUM2:
                            this.menuCursor = (byte)(this.menuCursor - 1);
                            if (this.menuCursor < 0) {
                                this.menuCursor = (byte)(this.menuSize - 1);
                            }
                    }

                    this.repaint();
                }
            }
        }

        /**
         * Starts the bite after a cast point is chosen. It sets the countdown, takes the window
         * width and weight bonus from hookTier, rolls the fish and its weight, then sets
         * lineCapacity from the total weight.
         */
        public void startFight() {
            int bonus = 0;
            this.hooked = true;
            // 40..69 frames, about 6 to 10.4 s at 150 ms each, before the hook window opens.
            this.pullTimer = this.randomRange(40, 70);
            // Higher tiers narrow the hook window and add more weight: the bonus is 1..2, 3..5,
            // 6..7 or 8..10 for tiers 0 to 3.
            switch(this.hookTier) {
                case 0:
                    this.pullWindow = 5;
                    this.pullStart = -5;
                    bonus = this.randomRange(1, 3);
                    break;
                case 1:
                    this.pullWindow = 4;
                    this.pullStart = -4;
                    bonus = this.randomRange(3, 6);
                    break;
                case 2:
                    this.pullWindow = 3;
                    this.pullStart = -3;
                    bonus = this.randomRange(6, 8);
                    break;
                case 3:
                    this.pullWindow = 2;
                    this.pullStart = -2;
                    bonus = this.randomRange(8, 11);
            }

            // Uniform over every name, so each of the 12 kinds is equally likely.
            this.fishIndex = this.randomRange(0, this.outer.fishNames.length);
            // Upper bounds are exclusive, so Carp weighs 5..29 before the bonus; indices 8 to 11
            // have fixed weights.
            switch(this.fishIndex) {
                case 0:
                    this.fishWeight = this.randomRange(5, 15);
                    break;
                case 1:
                    this.fishWeight = this.randomRange(5, 30);
                    break;
                case 2:
                    this.fishWeight = this.randomRange(5, 30);
                    break;
                case 3:
                    this.fishWeight = this.randomRange(10, 60);
                    break;
                case 4:
                    this.fishWeight = this.randomRange(10, 60);
                    break;
                case 5:
                    this.fishWeight = this.randomRange(15, 60);
                    break;
                case 6:
                    this.fishWeight = this.randomRange(10, 40);
                    break;
                case 7:
                    this.fishWeight = this.randomRange(50, 110);
                    break;
                case 8:
                    this.fishWeight = 180;
                    break;
                case 9:
                    this.fishWeight = 130;
                    break;
                case 10:
                    this.fishWeight = 15;
                    break;
                case 11:
                    this.fishWeight = 5;
            }

            // Example: Can weighs 5 and tier 0 adds 1, giving 6 and a capacity of 4; Salmon at 80
            // with a tier 2 bonus of 7 gives 87 and a capacity of 7.
            this.fishWeight += bonus;
            if (this.fishWeight <= 5) {
                this.lineCapacity = 3;
            } else if (this.fishWeight <= 20) {
                this.lineCapacity = 4;
            } else if (this.fishWeight <= 40) {
                this.lineCapacity = 5;
            } else if (this.fishWeight <= 80) {
                this.lineCapacity = 6;
            } else {
                this.lineCapacity = 7;
            }

        }

        /**
         * Only copies the back buffer; all drawing happens in update on the game thread.
         */
        public void paint(Graphics g) {
            g.drawImage(this.outer.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        /**
         * Draws the logo and two centred lines each frame. When run has counted introTimer to 15
         * it plays the intro tune and moves to the main menu.
         */
        public void drawIntro() {
            String poweredBy = "Powered by";
            String company = "Brightwave";
            this.outer.graphics.drawImage(this.outer.ldcImage, (this.screenWidth - this.outer.ldcImage.getWidth()) / 2, this.screenHeight / 2 - 40, Graphics.TOP | Graphics.LEFT);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            this.outer.graphics.setFont(font);
            this.outer.graphics.setColor(0);
            // Subtraction binds tighter than the shift, so this is (canvas width - text width) /
            // 2.
            int x = this.getWidth() - font.stringWidth(poweredBy) >> 1;
            this.outer.graphics.drawString(poweredBy, x, this.screenHeight / 2 + 15, Graphics.TOP | Graphics.LEFT);
            x = this.getWidth() - font.stringWidth(company) >> 1;
            this.outer.graphics.drawString(company, x, this.screenHeight / 2 + 35, Graphics.TOP | Graphics.LEFT);
            if (this.introTimer == 15) {
                try {
                    this.outer.introSound.play(1);
                } catch (IllegalArgumentException e) {
                }

                this.state = this.stateMenu;
            }

        }

        /**
         * Loads a menuItems row into menuChoices, clearing stale entries to -1 first and copying
         * the terminator with the row. An empty row returns before the cursor reset.
         */
        public void setMenu(int group) {
            this.menuGroup = group;

            for(int i = 0; i < this.menuChoices.length; ++i) {
                this.menuChoices[i] = -1;
            }

            this.menuSize = (byte)(this.menuItems[group].length - 1);
            System.arraycopy(this.menuItems[group], 0, this.menuChoices, 0, this.menuItems[group].length);
            if (this.menuSize <= 0) {
                return;
            }

            // The in-place sound item displays the current setting: with sound on, code 4 is
            // swapped for 3 (slot 0 in settings, slot 3 in game), and choosing it switches sound
            // off and swaps it back.
            if (this.soundOn) {
                if (group == 3) {
                    this.menuChoices[0] = 3;
                } else if (group == 2 || group == 3) {
                    this.menuChoices[3] = 3;
                }
            }

            this.menuCursor = 0;
        }

        /**
         * A new ScoreScreen replaces the canvas on the display. The game thread keeps running
         * while it shows, and its right soft key returns here.
         */
        void showScores(String title, String[] lines) {
            ScoreScreen screen = new ScoreScreen(this.outer);
            screen.show(title, lines);
            this.outer.display.setCurrent(screen);
        }

        /**
         * After a toggle, the in-game and settings groups stay paused while the menu is shown; the
         * main menu group is unpaused.
         */
        private void updatePause() {
            switch(this.menuGroup) {
                case 2:
                case 3:
                    this.paused = true;
                    return;
                default:
                    this.paused = false;
            }
        }

        /**
         * item is a code from menuChoices, the same index used in menuLabels; handleMenu(17) is
         * also called directly for the settings back key.
         */
        void handleMenu(int item) {
            switch(item) {
                // New game moves to area selection and loads the in-game menu row for later soft
                // key presses.
                case 0:
                    this.menuBoard.setTitle("Fishing Mania");
                    this.setMenu(2);
                    this.menuBoard.setVisible(false);
                    this.state = this.stateSelect;
                    break;
                case 1:
                    // No lines are passed; ScoreScreen.show builds the list from the record store
                    // for this title.
                    this.showScores("High Scores", null);
                    break;
                case 2:
                    this.showScores("Instructions", this.instructionLines);
                    break;
                // Main menu state means the settings row, where sound is slot 0; in game the sound
                // item is slot 3.
                case 3:
                    this.soundOn = false;
                    if (this.state == this.stateMenu) {
                        this.menuChoices[0] = 4;
                    } else {
                        this.menuChoices[3] = 4;
                    }

                    this.updatePause();
                    break;
                case 4:
                    this.soundOn = true;
                    if (this.state == this.stateMenu) {
                        this.menuChoices[0] = 3;
                    } else {
                        this.menuChoices[3] = 3;
                    }

                    this.updatePause();
                    break;
                // Vibrate toggles work like the sound ones, using slot 1 from the main menu state
                // and slot 4 in game.
                case 5:
                    this.vibrateOn = false;
                    if (this.state == this.stateMenu) {
                        this.menuChoices[1] = 6;
                    } else {
                        this.menuChoices[4] = 6;
                    }

                    this.updatePause();
                    break;
                case 6:
                    this.vibrateOn = true;
                    if (this.state == this.stateMenu) {
                        this.menuChoices[1] = 5;
                    } else {
                        this.menuChoices[4] = 5;
                    }

                    this.updatePause();
                    break;
                case 9:
                    this.setMenu(2);
                    this.paused = false;
                    this.menuBoard.setVisible(false);
                    break;
                // Pause hides the menu but leaves paused set, so the pause box shows and game keys
                // are ignored until the menu is reopened and another item is chosen.
                case 10:
                    this.setMenu(2);
                    this.paused = true;
                    this.menuBoard.setVisible(false);
                    this.repaint();
                    break;
                // Restart drops the current cast and fight counters and returns to area selection.
                case 11:
                    this.menuBoard.setTitle("Game menu");
                    this.hooked = false;
                    this.catches = 0;
                    this.hits = 0;
                    this.paused = false;
                    this.setMenu(2);
                    this.menuBoard.setVisible(false);
                    this.state = this.stateSelect;
                    break;
                // Back to menu restores the main row and title and clears the fight state before
                // leaving the game.
                case 12:
                    this.setMenu(1);
                    this.menuBoard.setTitle("Fishing Mania");
                    this.hooked = false;
                    this.catches = 0;
                    this.hits = 0;
                    this.paused = false;
                    this.menuBoard.setVisible(false);
                    this.state = this.stateMenu;
                    break;
                case 13:
                    this.menuBoard.setVisible(false);
                    this.exitApp();
                    break;
                case 14:
                    this.showScores("Credits", this.creditLines);
                    break;
                case 15:
                    this.menuBoard.setVisible(false);
                    break;
                case 16:
                    this.menuBoard.setVisible(false);
                    break;
                // From in game this returns to the title screen with the menu hidden. From
                // settings it only reloads the main row, so the main menu stays open and the state
                // is unchanged.
                case 17:
                    switch(this.menuGroup) {
                        case 2:
                            this.menuBoard.setTitle("Fishing Mania");
                            this.setMenu(1);
                            if (this.paused) {
                                this.paused = false;
                            }

                            this.menuBoard.setVisible(false);
                            this.state = this.stateMenu;
                            break;
                        case 3:
                            this.menuBoard.setTitle("Fishing Mania");
                            this.setMenu(1);
                            if (this.paused) {
                                this.paused = false;
                            }
                            break;
                        default:
                            break;
                    }

                    this.repaint();
                    break;
                // Opens the settings row; the sound entry label follows soundOn through setMenu.
                case 18:
                    this.setMenu(3);
                    this.menuBoard.setTitle("Settings");
                    this.menuBoard.setVisible(true);
                    this.repaint();
                    break;
                case 19:
                case 20:
                    this.menuBoard.setVisible(false);
                    break;
                default:
                    break;
            }

        }

        /**
         * This is the single game thread. Every frame is drawn into the back buffer here, and the
         * thread then sleeps frameDelay ms, which is 150.
         */
        public void run() {
            // The loop has no exit; introTimer stops at 26 so it cannot grow without bound.
            while(true) {
                this.update();
                this.pause(this.frameDelay);
                if (this.introTimer < 26) {
                    ++this.introTimer;
                }
            }
        }

        /**
         * Returns low..high-1: randomRange(40, 70) is abs(n) % 30 + 40, giving 40..69. high must
         * exceed low, or the remainder divides by zero.
         */
        private int randomRange(int low, int high) {
            int span = high - low;
            return Math.abs(this.outer.random.nextInt()) % span + low;
        }

        /**
         * The unsigned shift makes the value non-negative, so the result is low..high-1;
         * randomSigned(-7, 7) gives -7..6.
         */
        private int randomSigned(int low, int high) {
            int span = high - low;
            return (this.outer.random.nextInt() >>> 1) % span + low;
        }

        /**
         * An interrupt just ends the sleep early and the next frame starts sooner.
         */
        public void pause(int millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }

        }

        /**
         * Calls destroyApp before notifyDestroyed, which tells the platform the MIDlet has
         * finished.
         */
        public void exitApp() {
            this.outer.midlet.destroyApp(true);
            this.outer.midlet.notifyDestroyed();
        }

        /**
         * Centres trimmed text padded with one space each side in the current font, summing
         * per-character widths; a 60-pixel result on a 176-pixel canvas gives 88 - 30 = 58.
         */
        public int centerOf(String text) {
            String padded = " " + text.trim() + " ";
            int width = 0;

            for(int pos = 0; pos < padded.length(); ++pos) {
                width += this.outer.graphics.getFont().stringWidth(padded.substring(pos, pos + 1));
            }

            return this.getWidth() / 2 - width / 2;
        }
    }

    /**
     * High-score table backed by record IDs 1 to 5 of the store named below. Each record is a
     * 3-character padded weight followed by the fish index, or the padded -1 plus emptyEntry for
     * an empty slot.
     */
    class ScoreStore {
        String[][] scores;
        /**
         * Marks an empty slot both in memory and in saved records; ScoreScreen uses the same text,
         * so both read the same records.
         */
        String emptyEntry = " - - - ";
        int noValue = -1;
        String storeName = "FishingManiaLN60";
        RecordStore store = null;

        /**
         * Starts with five ranked empty rows, which stay in place if load cannot read the store.
         */
        public ScoreStore() {
            this.scores = new String[5][3];

            for(int i = 0; i < this.scores.length; ++i) {
                this.scores[i][0] = "" + (i + 1);
                this.scores[i][1] = this.emptyEntry;
                this.scores[i][2] = this.emptyEntry;
            }

        }

        // each record holds the padded weight (3 chars) followed by the fish index
        public void load() {
            // Opens the store, creating it if needed, and reads records 1 to 5. The first missing
            // record throws and ends the loop, leaving the later rows at their defaults.
            try {
                this.store = RecordStore.openRecordStore(this.storeName, true);

                for(int i = 0; i < this.scores.length; ++i) {
                    this.scores[i][0] = "" + (i + 1);
                    String record = new String(this.store.getRecord(i + 1));
                    // Weight is the first three characters because pad writes every weight at
                    // width 3.
                    this.scores[i][1] = record.substring(0, 3);
                    this.scores[i][2] = record.substring(3, record.length());
                }

                this.store.closeRecordStore();
            } catch (Exception e) {
                // If the open itself failed, store is null and this close throws too, which is
                // caught here.
                try {
                    this.store.closeRecordStore();
                } catch (Exception closed) {
                }
            }

        }

        /**
         * Weights of 0 or less are ignored. Otherwise it reloads the table, parses it, inserts the
         * new entry in weight order and writes all five rows back.
         */
        public void addScore(int fish, int weight) {
            if (weight > 0) {
                int[] weights = new int[5];
                int[] fishes = new int[5];
                this.load();

                int i;
                for(i = 0; i < this.scores.length; ++i) {
                    // Empty rows become -1, so any positive weight outranks them.
                    if (this.scores[i][2].indexOf(this.emptyEntry) >= 0) {
                        weights[i] = this.noValue;
                        fishes[i] = this.noValue;
                    } else {
                        weights[i] = Integer.parseInt(this.scores[i][1].trim());
                        fishes[i] = Integer.parseInt(this.scores[i][2].trim());
                    }
                }

                // insert the new entry, shifting lighter ones down
                for(i = 0; i < weights.length; ++i) {
                    // Example: weights 90, 40, -1, -1, -1 and a new 60 become 90, 60, 40, -1, -1,
                    // with the carried -1 dropped. An equal weight does not displace an existing
                    // entry, so the newer one goes below it.
                    if (weight > weights[i]) {
                        int oldWeight = weights[i];
                        int oldFish = fishes[i];
                        weights[i] = weight;
                        fishes[i] = fish;
                        weight = oldWeight;
                        fish = oldFish;
                    }
                }

                for(i = 0; i < weights.length; ++i) {
                    if (weights[i] == this.noValue) {
                        // Empty slots are written back as " -1" with the marker, which load and
                        // the empty check recognise.
                        this.scores[i][1] = this.pad("" + this.noValue);
                        this.scores[i][2] = this.emptyEntry;
                    } else {
                        this.scores[i][1] = this.pad("" + weights[i]);
                        this.scores[i][2] = "" + fishes[i];
                    }
                }

                this.save();
            }
        }

        /**
         * Pads to width 3 with leading spaces: "7" gives "  7", "42" gives " 42", and longer text
         * keeps its first three characters. The heaviest roll, 180 plus 10, fits.
         */
        public String pad(String text) {
            int length = text.length();
            if (length <= 1) {
                return "  " + text;
            } else if (length <= 2) {
                return " " + text;
            } else {
                return length > 3 ? text.substring(0, 3) : text;
            }
        }

        /**
         * Writes all five rows. Where a record ID is not yet used, addRecord appends; otherwise
         * setRecord overwrites. In a new store the next ID is 1, so five adds produce records 1 to
         * 5 in order, and later saves overwrite them.
         */
        public void save() {
            try {
                this.store = RecordStore.openRecordStore(this.storeName, true);
                int nextId = this.store.getNextRecordID();

                int i;
                byte[] bytes;
                for(i = 1; i <= 5; ++i) {
                    if (i >= nextId) {
                        bytes = (this.scores[i - 1][1] + this.scores[i - 1][2]).getBytes();
                        this.store.addRecord(bytes, 0, bytes.length);
                    } else {
                        bytes = (this.scores[i - 1][1] + this.scores[i - 1][2]).getBytes();
                        this.store.setRecord(i, bytes, 0, bytes.length);
                    }
                }

                this.store.closeRecordStore();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Full-screen text viewer for high scores, instructions and credits, with a picture view for
     * one high-score entry. It carries its own copies of the score store routines, using the same
     * store name and record format as ScoreStore.
     */
    static class ScoreScreen extends FullCanvas {
        String title;
        String[] items;
        /**
         * Index of the first visible line in items.
         */
        int scroll = 0;
        String[][] scores;
        String emptyMarker = " - - - ";
        int noValue = -1;
        String storeName = "FishingManiaLN60";
        RecordStore store = null;
        /**
         * When selecting is true, paint shows the picture and caption of score slot selected,
         * which is 0-based.
         */
        boolean selecting = false;
        int selected = 1;
        private final FishingManiaLN60 outer;

        public ScoreScreen(FishingManiaLN60 owner) {
            super();
            this.outer = owner;
            this.scores = new String[5][3];

            for(int i = 0; i < this.scores.length; ++i) {
                this.scores[i][0] = "" + (i + 1);
                this.scores[i][1] = this.emptyMarker;
                this.scores[i][2] = this.emptyMarker;
            }

        }

        /**
         * The title chooses the content: High Scores builds lines from the store, and any other
         * title shows the given lines.
         */
        void show(String title, String[] lines) {
            this.title = title;
            this.scroll = 0;
            this.selecting = false;
            if (title.equals("High Scores")) {
                this.load();
                // Two lines per slot: rank with fish name, then the indented weight. An empty slot
                // keeps its rank line and a marker line that is dropped below.
                String[] allLines = new String[10];
                int count = 0;

                int i;
                for(i = 0; i < this.scores.length; ++i) {
                    if (this.scores[i][2].indexOf(this.emptyMarker) >= 0) {
                        allLines[2 * i] = this.scores[i][0] + ". " + this.scores[i][2];
                        allLines[2 * i + 1] = this.emptyMarker;
                        ++count;
                    } else {
                        // Example: a slot holding " 52" and "3" gives "1. Barbel" and a padded "
                        // 52lbs" line.
                        allLines[2 * i] = this.scores[i][0] + ". " + this.outer.fishNames[Integer.parseInt(this.scores[i][2].trim())];
                        allLines[2 * i + 1] = "                      " + this.scores[i][1] + "lbs";
                        count += 2;
                    }
                }

                // Sized to the counted lines. Rank lines of empty slots contain the marker but are
                // not equal to it, so they are kept.
                String[] shown = new String[count];
                count = 0;

                for(i = 0; i < allLines.length; ++i) {
                    if (!allLines[i].equals(this.emptyMarker)) {
                        shown[count++] = allLines[i];
                    }
                }

                this.items = shown;
            } else {
                this.items = lines;
            }

        }

        /**
         * Draws either the picture view for the selected score or the titled text list, then a
         * Back label for the right soft key.
         */
        public void paint(Graphics g) {
            if (this.title.trim().equals("High Scores") && this.selecting) {
                g.drawImage(this.outer.textBoard2, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The stored fish index picks both the image and the name, so only indices 0 to 7
                // appear here.
                g.drawImage(this.outer.fishImages[Integer.parseInt(this.scores[this.selected][2].trim())], 30, 82, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                g.setFont(font);
                String caption = this.outer.fishNames[Integer.parseInt(this.scores[this.selected][2].trim())] + this.scores[this.selected][1] + "lbs";
                // The caption is trimmed and padded with one space each side, then centred by
                // summing per-character widths like the title below.
                caption = " " + caption.trim() + " ";
                int width = 0;

                int pos;
                for(pos = 0; pos < caption.length(); ++pos) {
                    width += font.stringWidth(caption.substring(pos, pos + 1));
                }

                int x = this.getWidth() / 2 - width / 2;
                g.drawString(caption, x, 34, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.outer.textBoard, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                g.setFont(font);
                // Trimmed before padding so repeated paints do not keep adding spaces.
                this.title = " " + this.title.trim() + " ";
                int width = 0;

                for(int pos = 0; pos < this.title.length(); ++pos) {
                    width += font.stringWidth(this.title.substring(pos, pos + 1));
                }

                int x = this.getWidth() / 2 - width / 2;
                g.drawString(this.title, x, 34, Graphics.TOP | Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                // Up to 9 lines from scroll at a 13-pixel pitch starting at y 62; indexes past the
                // end are skipped.
                for(int line = this.scroll; line < this.scroll + 9; ++line) {
                    if (line < this.items.length) {
                        g.drawString(this.items[line], 17, 62 + (line - this.scroll) * 13, Graphics.TOP | Graphics.LEFT);
                    }
                }

                if (this.title.trim().equals("Instructions")) {
                    g.drawImage(this.outer.keyImage, 12, 138, Graphics.TOP | Graphics.LEFT);
                }
            }

            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("Back", 134, 191, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * The right soft key leaves the picture view or returns to the game canvas. UP and DOWN
         * scroll, and on the high-score list keys 1 to 5 open the matching slot's picture.
         */
        protected void keyPressed(int keyCode) {
            // Maps the key to a game action so both arrow keys and mapped number keys can scroll.
            int action = this.getGameAction(keyCode);
            if (keyCode == -7) {
                if (!this.selecting) {
                    this.outer.display.setCurrent(this.outer.gameCanvas);
                } else {
                    this.selecting = false;
                    this.repaint();
                }

            } else {
                switch(action) {
                    case UP:
                        --this.scroll;
                        if (this.scroll < 0) {
                            this.scroll = 0;
                        }

                        this.repaint();
                        break;
                    case DOWN:
                        ++this.scroll;
                        // Scrolling stops when the last line is at the top, so the list can be
                        // moved until only that line is shown.
                        if (this.scroll >= this.items.length - 1) {
                            this.scroll = this.items.length - 1;
                        }

                        this.repaint();
                }

                // keys 1 to 5 show the picture of the matching high score
                if (this.title.trim().equals("High Scores") && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM5) {
                    // Key 1 is slot 0; an empty slot cannot be shown, so it falls back to the
                    // list.
                    if (this.scores[keyCode - KEY_NUM1][2].indexOf(this.emptyMarker) >= 0) {
                        this.selecting = false;
                        this.selected = 0;
                    } else {
                        this.selected = keyCode - KEY_NUM1;
                        this.selecting = true;
                    }

                    this.repaint();
                }

            }
        }

        /**
         * Reads records 1 to 5 like ScoreStore.load; a missing record ends the loop and leaves
         * later rows at their empty defaults.
         */
        public void load() {
            try {
                this.store = RecordStore.openRecordStore(this.storeName, true);

                for(int i = 0; i < this.scores.length; ++i) {
                    this.scores[i][0] = "" + (i + 1);
                    String record = new String(this.store.getRecord(i + 1));
                    this.scores[i][1] = record.substring(0, 3);
                    this.scores[i][2] = record.substring(3, record.length());
                }

                this.store.closeRecordStore();
            } catch (Exception e) {
                try {
                    this.store.closeRecordStore();
                } catch (Exception closed) {
                }
            }

        }

        /**
         * Same ranked insertion as ScoreStore.addScore: empty rows count as -1, a heavier weight
         * bubbles the lighter ones down, and the fifth carried entry is dropped.
         */
        public void addScore(int fish, int weight) {
            if (weight > 0) {
                int[] weights = new int[5];
                int[] fishes = new int[5];
                this.load();

                int i;
                for(i = 0; i < this.scores.length; ++i) {
                    if (this.scores[i][2].indexOf(this.emptyMarker) >= 0) {
                        weights[i] = this.noValue;
                        fishes[i] = this.noValue;
                    } else {
                        weights[i] = Integer.parseInt(this.scores[i][1].trim());
                        fishes[i] = Integer.parseInt(this.scores[i][2].trim());
                    }
                }

                for(i = 0; i < weights.length; ++i) {
                    if (weight > weights[i]) {
                        int oldWeight = weights[i];
                        int oldFish = fishes[i];
                        weights[i] = weight;
                        fishes[i] = fish;
                        weight = oldWeight;
                        fish = oldFish;
                    }
                }

                for(i = 0; i < weights.length; ++i) {
                    if (weights[i] == this.noValue) {
                        this.scores[i][1] = this.pad("" + this.noValue);
                        this.scores[i][2] = this.emptyMarker;
                    } else {
                        this.scores[i][1] = this.pad("" + weights[i]);
                        this.scores[i][2] = "" + fishes[i];
                    }
                }

                this.save();
            }
        }

        /**
         * Same width-3 padding as ScoreStore.pad, so records written by either class parse the
         * same way.
         */
        public String pad(String text) {
            int length = text.length();
            if (length <= 1) {
                return "  " + text;
            } else if (length <= 2) {
                return " " + text;
            } else {
                return length > 3 ? text.substring(0, 3) : text;
            }
        }

        /**
         * Same write rule as ScoreStore.save: add where the record ID is not yet used, otherwise
         * overwrite record i with row i - 1.
         */
        public void save() {
            try {
                this.store = RecordStore.openRecordStore(this.storeName, true);
                int nextId = this.store.getNextRecordID();

                int i;
                byte[] bytes;
                for(i = 1; i <= 5; ++i) {
                    if (i >= nextId) {
                        bytes = (this.scores[i - 1][1] + this.scores[i - 1][2]).getBytes();
                        this.store.addRecord(bytes, 0, bytes.length);
                    } else {
                        bytes = (this.scores[i - 1][1] + this.scores[i - 1][2]).getBytes();
                        this.store.setRecord(i, bytes, 0, bytes.length);
                    }
                }

                this.store.closeRecordStore();
            } catch (Exception e) {
            }

        }
    }
}
