/*
 * Drives the FishingManiaLN60 MIDlet end to end in MicroEmulator's headless host, asserting on its
 * canvas fields, score screens and tune states. Before each test a fresh MIDlet is launched and
 * awaited, and after each test it is destroyed if still current. Tests share game and canvas and
 * build on layered helpers: key feeds codes to the canvas, choose walks the menu board, newRound
 * pins every random draw and casts, pressAt times the strike, and land forces a catch. State such
 * as pullTimer and targetX changes without key presses, so tests poll it with waitFor.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Each test starts the MIDlet in MicroEmulator's headless host and presses its keys. */
public class FishingManiaTest {
    FishingManiaLN60 game;
    FishingManiaLN60.GameCanvas canvas;

    @Before
    public void start() throws Exception {
        // Remembers the MIDlet current before launch so the wait can tell the new instance from
        // one left over by an earlier test, which would also pass the instanceof check.
        Object before = MIDletBridge.getCurrentMIDlet();
        // Runs the emulator on its own thread so this method can go on to poll for the started
        // MIDlet.
        new Thread(() -> Headless.main(new String[]{"--usesystemclassloader", "FishingManiaLN60"})).start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof FishingManiaLN60 && MIDletBridge.getCurrentMIDlet() != before);
        game = (FishingManiaLN60) MIDletBridge.getCurrentMIDlet();
        // Captured once; every helper and assertion uses this canvas.
        canvas = game.gameCanvas;
    }

    @After
    public void stop() {
        // The Exit test has already ended the game, so it is destroyed only while it is still the
        // current MIDlet.
        if (MIDletBridge.getCurrentMIDlet() == game) {
            game.notifyDestroyed();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first sleep, so a condition that already holds
        // returns at once; otherwise it is polled every 5 ms and the test fails with "timed out"
        // after 5000 ms.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** A random source whose every draw is k, so randomRange(low, high) gives k % span + low. */
    static Random fixed(final int k) {
        // Only nextInt() is overridden; other methods such as nextInt(int) still go through
        // Random's own generator and are not fixed.
        return new Random() {
            public int nextInt() {
                return k;
            }
        };
    }

    /**
     * Codes go straight to keyPressed on the test thread, in order, with no releases. As the tests
     * use them, -6 opens the board, -7 closes it or goes back, -1 and -2 move the cursor, -5
     * selects, and 48 to 57 are the digit keys, so 53 is 5.
     */
    void key(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
        }
    }

    MenuBoard board() throws Exception {
        // Read through reflection with setAccessible so the board can be reached whatever the
        // field's access level.
        Field field = FishingManiaLN60.GameCanvas.class.getDeclaredField("menuBoard");
        field.setAccessible(true);
        return (MenuBoard) field.get(canvas);
    }

    List<String> shown() {
        List<String> labels = new ArrayList<>();
        // Maps each of the first menuSize slots through menuChoices into menuLabels, giving labels
        // in on-screen order; entries past menuSize are ignored.
        for (int i = 0; i < canvas.menuSize; i++) {
            labels.add(canvas.menuLabels[canvas.menuChoices[i]]);
        }
        return labels;
    }

    String cursorLabel() {
        return canvas.menuLabels[canvas.menuChoices[canvas.menuCursor]];
    }

    /** Opens the board if it is closed, moves the cursor down to the item and selects it. */
    void choose(String item) throws Exception {
        if (!board().isVisible()) {
            key(-6);
        }
        // The board wraps in a ring, so menuSize downward moves reach every item; if the label is
        // absent the loop still ends and the assertion fails.
        for (int i = 0; i < canvas.menuSize && !item.equals(cursorLabel()); i++) {
            key(-2);
        }
        assertEquals(item, cursorLabel());
        key(-5);
    }

    /** Starts a round (or restarts one) with every random draw k, and casts to spot 1. */
    void newRound(int k) throws Exception {
        // The main menu offers "New game" and the in-game board "Restart"; both must lead to
        // stateSelect.
        choose(canvas.state == canvas.stateMenu ? "New game" : "Restart");
        assertEquals(canvas.stateSelect, canvas.state);
        // Swapped in after selection and before the spot keys, so draws made while casting all see
        // k.
        game.random = fixed(k);
        key(49, 49);
        assertEquals(canvas.stateCast, canvas.state);
        assertTrue(canvas.hooked);
    }

    /** Right after a frame has counted the bite down, sets the countdown to t and presses 5. */
    void pressAt(int t) throws Exception {
        int seen = canvas.pullTimer;
        // Waiting for a change lines the overwrite up just after a frame, so the key lands before
        // the next decrement can move the countdown off t.
        waitFor(() -> canvas.pullTimer != seen);
        canvas.pullTimer = t;
        key(53);
    }

    /** From the fight: the overlaps reach lineCapacity, and 5 on the catch screen shows the result. */
    void land() throws Exception {
        assertEquals(canvas.stateFight, canvas.state);
        // Setting catches straight to lineCapacity skips playing the fight; a later frame moves to
        // stateCatch.
        canvas.catches = canvas.lineCapacity;
        waitFor(() -> canvas.state == canvas.stateCatch);
        // 5 is pressed only once timer passes 10, the same wait used before leaving the game-over
        // screen.
        waitFor(() -> canvas.timer > 10);
        key(53);
        assertEquals(canvas.stateResult, canvas.state);
    }

    FishingManiaLN60.ScoreScreen open(String item) throws Exception {
        choose(item);
        // The screen change is awaited through the display rather than assumed right after the
        // selection.
        waitFor(() -> game.display.getCurrent() instanceof FishingManiaLN60.ScoreScreen);
        return (FishingManiaLN60.ScoreScreen) game.display.getCurrent();
    }

    void back(FishingManiaLN60.ScoreScreen screen) throws Exception {
        screen.keyPressed(-7);
        waitFor(() -> game.display.getCurrent() == canvas);
    }

    List<String> highScores() throws Exception {
        FishingManiaLN60.ScoreScreen screen = open("High scores");
        // asList is a view on screen.items, not a copy.
        List<String> lines = asList(screen.items);
        back(screen);
        return lines;
    }

    @Test
    public void startShowsTheIntroThenTheMainMenuWithItsTune() throws Exception {
        assertEquals(canvas.stateIntro, canvas.state);
        waitFor(() -> canvas.state == canvas.stateMenu);
        assertEquals(Sound.SOUND_PLAYING, game.introSound.getState());
        waitFor(() -> game.display.getCurrent() == canvas);
    }

    @Test
    public void mainMenuBoardMovesInARingAndRunsItsItems() throws Exception {
        // 5 moves past the intro so the main menu can be opened.
        key(53);
        key(-6);
        assertTrue(board().isVisible());
        assertEquals("Fishing Mania", board().getTitle());
        assertEquals(asList("New game", "Instructions", "High scores", "Settings", "Credits", "Exit"), shown());
        // The ring: up from the first item wraps to Exit, down from Exit wraps back to New game.
        key(-1);
        assertEquals("Exit", cursorLabel());
        key(-2);
        assertEquals("New game", cursorLabel());
        // 8 moves down and 2 up: New game, Instructions, High scores, then back to Instructions.
        key(56, 56, 50);
        assertEquals("Instructions", cursorLabel());
        key(-7);
        assertFalse(board().isVisible());
        // The reopened board keeps its cursor: from Instructions three moves down reach Credits.
        key(-6, -2, -2, -2);
        assertEquals("Credits", cursorLabel());
        // -6 on an open board selects the cursor item, here opening the credits screen.
        key(-6);
        waitFor(() -> game.display.getCurrent() instanceof FishingManiaLN60.ScoreScreen);
        // Draws a one-item board outside the game; the test only requires that drawMenu returns
        // without throwing.
        MenuBoard one = new MenuBoard(new String[]{"Resume"});
        one.setVisible(true);
        one.drawMenu(game.backBuffer.getGraphics(), (byte) 0, (byte) 1, new byte[]{0, -1});
    }

    @Test
    public void aRoundHooksFightsAndLandsAFishThenCastsAgain() throws Exception {
        key(53);
        newRound(7);
        pressAt(canvas.pullWindow - 1);
        assertEquals(canvas.stateFight, canvas.state);
        // The left arrow sets moveDir to 2 and the 4 key sets it to 1.
        key(-4);
        assertEquals(2, canvas.moveDir);
        key(52);
        assertEquals(1, canvas.moveDir);
        land();
        // After the result, 5 casts again unhooked and 2 hooks.
        key(53);
        assertEquals(canvas.stateCast, canvas.state);
        assertFalse(canvas.hooked);
        key(50);
        assertTrue(canvas.hooked);
    }

    @Test
    public void theIndexEightCatchEndsInGameOverAndFiveCastsAgain() throws Exception {
        key(53);
        newRound(8);
        pressAt(canvas.pullWindow);
        land();
        // After the index-eight catch, -7 on the result screen goes to game over and plays the
        // fail tune.
        key(-7);
        assertEquals(canvas.stateGameOver, canvas.state);
        assertEquals(Sound.SOUND_PLAYING, game.failSound.getState());
        waitFor(() -> canvas.timer > 10);
        key(53);
        assertEquals(canvas.stateCast, canvas.state);
    }

    @Test
    public void highScoresListLandedFishAndShowEachCatch() throws Exception {
        key(53);
        newRound(7);
        pressAt(canvas.pullWindow);
        land();
        choose("Back to menu");
        FishingManiaLN60.ScoreScreen screen = open("High scores");
        // With k = 7 the catch is a 66 lb Salmon; its weight line is 22 spaces plus " 66lbs", and
        // empty slots read " - - - ".
        assertEquals(asList("1. Salmon", "                      " + " 66lbs", "2.  - - - ", "3.  - - - ", "4.  - - - ", "5.  - - - "), asList(screen.items));
        // 1 enters selecting mode and 2 leaves it.
        screen.keyPressed(49);
        assertTrue(screen.selecting);
        screen.keyPressed(50);
        assertFalse(screen.selecting);
        back(screen);
    }

    @Test
    public void highScoresKeepTheFiveHeaviestRealFish() throws Exception {
        key(53);
        // Pairs are fish index and weight. Indexes 9 and 8 are not listed despite 500 and 180 lbs,
        // and the 10 lb fish is a sixth and drops off, leaving Salmon 60, Carp 50, Bream 40,
        // Barbel 30 and Catfish 20.
        int[][] catches = {{3, 30}, {1, 50}, {9, 500}, {8, 180}, {0, 10}, {5, 40}, {2, 20}, {7, 60}};
        for (int i = 0; i < catches.length; i++) {
            canvas.fishIndex = catches[i][0];
            canvas.fishWeight = catches[i][1];
            canvas.saveCatch();
            if (i == 3) {
                assertEquals(asList("1. Carp", "                       50lbs", "2. Barbel", "                       30lbs", "3.  - - - ", "4.  - - - ", "5.  - - - "), highScores());
            }
        }
        assertEquals(asList("1. Salmon", "                       60lbs", "2. Carp", "                       50lbs", "3. Bream", "                       40lbs",
                "4. Barbel", "                       30lbs", "5. Catfish", "                       20lbs"), highScores());
        FishingManiaLN60.ScoreStore store = game.new ScoreStore();
        // pad right-aligns to three characters and cuts longer text to its first three, which is
        // why 60 lbs shows as " 60".
        assertEquals("  7", store.pad("7"));
        assertEquals("123", store.pad("1234"));
    }

    @Test
    public void instructionsScrollAndGoBack() throws Exception {
        key(53);
        FishingManiaLN60.ScoreScreen screen = open("Instructions");
        assertArrayEquals(canvas.instructionLines, screen.items);
        screen.keyPressed(-2);
        screen.keyPressed(-2);
        screen.keyPressed(-1);
        // Each arrow moves one line from 0: down, down, up gives 1.
        assertEquals(1, screen.scroll);
        back(screen);
    }

    @Test
    public void creditsShowAndGoBack() throws Exception {
        key(53);
        FishingManiaLN60.ScoreScreen screen = open("Credits");
        assertArrayEquals(canvas.creditLines, screen.items);
        back(screen);
    }

    @Test
    public void settingsSwitchSoundOffAndOnAndGoBack() throws Exception {
        key(53);
        choose("Settings");
        assertEquals("Settings", board().getTitle());
        assertEquals(asList("Sound on", "Back to menu"), shown());
        // Each label shows the current setting; choosing it flips soundOn and the label.
        choose("Sound on");
        assertFalse(canvas.soundOn);
        assertEquals(asList("Sound off", "Back to menu"), shown());
        choose("Sound off");
        assertTrue(canvas.soundOn);
        key(-7);
        assertEquals("New game", shown().get(0));
        choose("Settings");
        choose("Back to menu");
        assertTrue(board().isVisible());
        assertEquals("New game", shown().get(0));
    }

    @Test
    public void inGameMenuPausesResumesRestartsAndGoesBack() throws Exception {
        key(53);
        newRound(7);
        // Opening the board during a round pauses it and -7 resumes; choosing Pause keeps the
        // pause after the board closes, freezing the countdown and ignoring 5 over 600 ms.
        key(-6);
        assertTrue(canvas.paused);
        assertEquals(asList("Pause", "Resume", "Restart", "Sound on", "Back to menu", "Exit"), shown());
        key(-7);
        assertFalse(canvas.paused);
        choose("Pause");
        int countdown = canvas.pullTimer;
        Thread.sleep(600);
        key(53);
        assertEquals(countdown, canvas.pullTimer);
        assertEquals(canvas.stateCast, canvas.state);
        choose("Resume");
        waitFor(() -> canvas.pullTimer < countdown);
        pressAt(canvas.pullWindow);
        choose("Pause");
        canvas.hits = 2;
        canvas.catches = 1;
        // Restart and Back to menu both clear the hit count, and Restart also clears catches.
        choose("Restart");
        assertEquals(canvas.stateSelect, canvas.state);
        assertEquals(0, canvas.hits + canvas.catches);
        newRound(7);
        pressAt(canvas.pullWindow);
        choose("Pause");
        canvas.hits = 2;
        choose("Back to menu");
        assertEquals(0, canvas.hits);
        assertEquals(canvas.stateMenu, canvas.state);
        assertEquals("New game", shown().get(0));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        key(53);
        choose("Exit");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void soundOffStartsNoTuneAndTheFirstMenuKeyStopsTheIntro() throws Exception {
        key(53);
        assertEquals(Sound.SOUND_PLAYING, game.introSound.getState());
        key(-6);
        // The first menu key stops the intro tune, even though pressing 5 to leave the intro did
        // not.
        assertNotEquals(Sound.SOUND_PLAYING, game.introSound.getState());
        newRound(7);
        choose("Sound on");
        assertEquals("Sound off", shown().get(3));
        key(-7);
        // Leaving the countdown to run out loses the fish; with sound off neither the win nor the
        // fail tune plays.
        canvas.pullTimer = canvas.pullWindow;
        waitFor(() -> canvas.state == canvas.stateLost);
        assertNotEquals(Sound.SOUND_PLAYING, game.winSound.getState());
        assertNotEquals(Sound.SOUND_PLAYING, game.failSound.getState());
    }

    @Test
    public void theFishIsHookedOnlyInsideThePullWindow() throws Exception {
        key(53);
        newRound(7);
        // The window runs from pullStart to pullWindow inclusive: with k = 7 the window is 2, so
        // presses at 2 and -2 hook, while 3 and -3 lose with the fail tune.
        pressAt(canvas.pullWindow);
        assertEquals(canvas.stateFight, canvas.state);
        newRound(7);
        pressAt(canvas.pullStart);
        assertEquals(canvas.stateFight, canvas.state);
        assertNotEquals(Sound.SOUND_PLAYING, game.failSound.getState());
        newRound(7);
        pressAt(canvas.pullWindow + 1);
        assertEquals(canvas.stateLost, canvas.state);
        assertEquals(Sound.SOUND_PLAYING, game.failSound.getState());
        newRound(7);
        pressAt(canvas.pullStart - 1);
        assertEquals(canvas.stateLost, canvas.state);
        newRound(7);
        canvas.pullTimer = canvas.pullWindow;
        waitFor(() -> canvas.state == canvas.stateLost);
        // Letting the bite expire with sound on loses the fish yet plays the win tune.
        assertEquals(Sound.SOUND_PLAYING, game.winSound.getState());
    }

    @Test
    public void fiveHitsLoseBeforeCatchesCountAndPauseStopsBoth() throws Exception {
        key(53);
        newRound(7);
        pressAt(canvas.pullWindow);
        canvas.hits = 5;
        canvas.catches = canvas.lineCapacity;
        // With five hits and a full line in the same frame, the round is lost and hits reset to 0.
        waitFor(() -> canvas.state == canvas.stateLost && canvas.hits == 0);
        newRound(7);
        pressAt(canvas.pullWindow);
        choose("Pause");
        // While paused, targetX still changes across three frames but no hit is counted; after
        // Resume hits rise above 0.
        canvas.cursorX = 0;
        for (int frame = 0; frame < 3; frame++) {
            int seen = canvas.targetX;
            waitFor(() -> canvas.targetX != seen);
        }
        assertEquals(0, canvas.hits);
        assertEquals(canvas.stateFight, canvas.state);
        choose("Resume");
        waitFor(() -> canvas.hits > 0);
    }

    @Test
    public void theTierSetsTheWindowAndBonusAndTheWeightSetsTheLine() throws Exception {
        key(53);
        // k, tier, pull window, weight (base + bonus), line capacity
        int[][] rounds = {{0, 0, 5, 6, 4}, {1, 1, 4, 10, 4}, {6, 2, 3, 22, 5}, {7, 3, 2, 66, 6}, {8, 0, 5, 181, 7}};
        for (int[] round : rounds) {
            newRound(round[0]);
            assertEquals(round[1], canvas.hookTier);
            assertEquals(round[2], canvas.pullWindow);
            assertEquals(-round[2], canvas.pullStart);
            assertEquals(round[3], canvas.fishWeight);
            assertEquals(round[4], canvas.lineCapacity);
        }
    }
}
