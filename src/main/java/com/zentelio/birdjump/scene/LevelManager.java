/*
 * Builds and runs an endless vertical climb. It spawns pooled platforms, hazards and pickups above
 * the camera, updates and culls them, resolves the player's contacts, scrolls the camera and
 * decides when the round ends. All placement moves one cursor, nextY, upward (toward smaller y)
 * and draws from one Random. The pattern helpers are spaced out by the distance markers
 * lastSection, lastScored, lastClusterY and require2. step is the per-frame entry: it fills
 * content until nextY is 1200 above the camera, updates every list, runs sub-stepped collision in
 * a fixed priority order, then updates height, finish checks and platform speed. The player
 * reports state numbers back through onStateChanged, which acts on the balloon or bird captured
 * during collision, and reset releases every pooled entity and rebuilds the starting floor.
 */
package com.zentelio.birdjump.scene;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.math.Vector2;
import com.alvovel.mobile.util.FastList;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.collision.RectCollision;
import com.zentelio.birdjump.entity.Balloon;
import com.zentelio.birdjump.entity.Bat;
import com.zentelio.birdjump.entity.Bee;
import com.zentelio.birdjump.entity.Bird;
import com.zentelio.birdjump.entity.BouncePlatform;
import com.zentelio.birdjump.entity.BrokenPlatform;
import com.zentelio.birdjump.entity.Cloud;
import com.zentelio.birdjump.entity.Coin;
import com.zentelio.birdjump.entity.Enemy;
import com.zentelio.birdjump.entity.Orc;
import com.zentelio.birdjump.entity.Flyer;
import com.zentelio.birdjump.entity.Ghost;
import com.zentelio.birdjump.entity.MovingPlatform;
import com.zentelio.birdjump.entity.MovingPlatform2;
import com.zentelio.birdjump.entity.Nest;
import com.zentelio.birdjump.entity.Platform;
import com.zentelio.birdjump.entity.Player;
import com.zentelio.birdjump.entity.SlidingPlatform;
import com.zentelio.birdjump.entity.Spring;
import com.zentelio.birdjump.entity.StateListener;
import com.zentelio.birdjump.entity.Worm;
import com.zentelio.birdjump.physics.ParticlePool;
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.AchievementManager;
import com.zentelio.birdjump.ui.GameSettings;
import com.zentelio.birdjump.ui.Missions;
import com.zentelio.birdjump.ui.ObjectPools;

import java.util.Random;

/**
 * Implements StateListener so that the player created in the constructor can send its state
 * numbers to onStateChanged; the constructor registers this instance as player.listener.
 */
public final class LevelManager implements StateListener {

    /**
     * Frame time in tenths of a second, written by step from the clamped elapsed milliseconds: 16
     * ms gives 0.16, and the 30 ms cap gives at most 0.3. It is static, so every instance writes
     * the same field.
     */
    public static float deltaTime;
    /**
     * Shared static vector; this class reads only its y, once in the constructor, to derive
     * viewCenterY, so changing it later does not alter the spacing of an existing manager.
     */
    public static final Vector2 gravity = new Vector2(0F, 14F);

    /**
     * Level number stored by setLevel; step passes it to the mission check in mode 1.
     */
    public int levelIndex;

    /** Custom-mode level completion tracking */
    private int          targetHeight;
    /**
     * Altitude marker for the bird set piece in step. reset puts it at 12000, and a new bird group
     * is placed only when require2 - nextY reaches 30000, so the first one needs nextY of -18000
     * or less and later ones are at least 30000 apart.
     */
    private float        require2;

    /**
     * Single source for all layout and sound timing randomness in this class; it is created
     * without a seed, so each construction produces a different level.
     */
    private final Random random = new Random();

    // counts for achievements
    public int[]         obstacleCounts  = new int[  5];
    /**
     * Index meanings follow from step: obstacleCounts[0] holds the height, [1] worms, [2] flyers,
     * bats, orcs, bees and ghosts, [3] balloons and [4] cloud middles; pickupCounts[0] to [5]
     * count cloud middles, balloons, worms, flyers, ghosts and Enemy stomps. reset zeroes both
     * arrays.
     */
    public int[]         pickupCounts    = new int[  6];

    // finish line
    public Nest finishLine           = null;
    /**
     * Set to nextY when the nest is placed; step ends the round as soon as the player's y plus 100
     * is smaller than it, so rising about 100 past the nest also finishes.
     */
    private float        fallStartY;
    /**
     * Spawn cursor: the y of the next row to fill. Generation only ever reduces it, apart from the
     * short back-step inside spawnPattern, and reset puts it at 620 and then one viewCenterY
     * higher.
     */
    private float        nextY;
    private float        viewCenterY;
    /**
     * Starts at 1 after reset and drops by 0.005 per eligible spawnSegment call, down to 0.1. Many
     * spawn odds are scaled by 1 - heightScale, so block and mode 1 chances start at 0 and grow as
     * the level is built upward.
     */
    private float        heightScale     = 1F;
    /**
     * Number of the pattern chosen by the previous pattern draw in step, -1 after reset; each band
     * compares against it so the same pattern is not chosen twice in a row.
     */
    private int          lastPattern       = -1;
    /**
     * nextY at which the last guarded set piece began; the guarded patterns fall back to a simple
     * piece while fewer than 2000 or 2500 units have been built since then.
     */
    private float        lastSection;
    /**
     * nextY of the latest cloud from spawnSpring or the latest platform from spawnBlockPair;
     * patterns also fall back while that row is within 3 * viewCenterY, about 718 units.
     */
    private float        lastScored;
    /**
     * Start of the last multi-piece cluster from spawnSection, spawnPattern or the four-step run
     * in step; a new cluster needs 6000 units since it, or 4000 in spawnPattern.
     */
    private float        lastClusterY;
    /**
     * Best climb so far, derived in step from cullY; it only grows until reset zeroes it.
     */
    public int           height          = 0;
    /**
     * Game mode from setLevel: 0 uses a target height and the nest, 1 ends when the mission
     * requirement holds, and 2 uses the slower platform speed curve at the end of step.
     */
    public int           mode            = 0;
    /**
     * Set only in mode 0; while it is set and height has reached targetHeight, generation stops
     * and the floor row and nest are placed once.
     */
    private boolean      thresholdActive = false;
    /**
     * Makes the finish-row placement in step happen once; it also enables both finish checks,
     * which read finishLine and fallStartY.
     */
    private boolean      finishSpawned   = false;

    /**
     * Called once per round, when height first passes GameSettings.clampScore(0) in modes other
     * than 0; step checks it for null before calling.
     */
    private Updatable listener;
    /**
     * Set when the player falls past the bottom line, when state 10 arrives, when the nest is
     * touched or passed, or when the mode 1 requirement is met; reset clears it.
     */
    public boolean gameOver = false;
        /**
         * Set only by the finish paths, never by a fall, so it tells a completed round from a lost
         * one; update stops moving the player once it is set.
         */
        public boolean levelEnded = false;
        /**
         * Guards the one-time listener call in step; setLevel sets it in mode 0 so that call never
         * happens there.
         */
        private boolean heightReported = false;
        /**
         * Cleared only by state 10 in onStateChanged and set again by reset.
         */
        public boolean running = true;

    /**
     * Top reference of the view; it only decreases, following the player once they are more than
     * 100 above it.
     */
    public float cameraY = 400F;
    /**
     * Anything whose bounds.y is greater than this line, 400 below cameraY, is released back to
     * its pool, and a player below the same line ends the round. The initializer reads cameraY,
     * which is declared first, so it starts at 800.
     */
    private float cullY = cameraY + 400F;

        /**
         * Time of the last ghost warning sound, effect 23; step plays it at most once per 1500 ms.
         */
        private long lastHintTime = 0;
    /**
     * Time of the last spring sound, effect 17, throttled the same way as the ghost sound.
     */
    private long lastWarnTime = 0;
        /**
         * Time of the last ambient sound, effect 5 or 6; step waits at least 10 s between them.
         */
        private long lastAmbientTime = 0;

    /**
     * Set when a contact in the current collision sub-step has been handled; later checks in the
     * same sub-step are skipped while it is true, which gives the checks in step their priority
     * order and ends the sub-step loop.
     */
    private boolean consumed = false;
    /**
     * True in a sub-step when velocity.y is at least 10, false otherwise; the later checks use it
     * to choose between a launching hit and a landing.
     */
    private boolean grounded = false;

    /**
     * Bird captured by the last checkEnemyHit contact; onStateChanged and the follow branch in
     * step use it without a null check, and step sets it back to null once its released flag is
     * set.
     */
    public Bird currentBird = null;
    /**
     * Balloon captured by the last balloon contact in step; used by state 4 in onStateChanged and
     * by the follow branch in step, and set back to null once released.
     */
    public Balloon currentBalloon = null;
    /**
     * Alternates spawnPatternC between a flyer and a bat: any value other than 0 places a flyer
     * next, 0 a bat. reset leaves it as it is.
     */
    private int patternToggle = -1;
    /**
     * One list per entity kind. Every entity enters a list right after an ObjectPools.obtain call
     * and goes back through ObjectPools.release when a cull loop or reset unlinks it.
     */
    public FastList movingPlatformList = new FastList(200);
        public FastList bouncePlatformList = new FastList(100);
        public FastList cloudList = new FastList(100);
        public FastList ghostList = new FastList(100);
        public FastList flyerList = new FastList(100);
        public FastList platformList = new FastList(100);
        public FastList balloonList = new FastList(100);
        public FastList coinList = new FastList(100);
        public FastList slidingPlatformList = new FastList(100);
        public FastList movingPlatform2List = new FastList(100);
        public FastList brokenPlatformList = new FastList(100);
        public FastList enemyList = new FastList(100);
        public FastList birdList = new FastList(30);
        public FastList springList = new FastList(30);
        public FastList batList = new FastList(30);
        public FastList orcList = new FastList(30);
        public FastList beeList = new FastList(30);
        public FastList wormList = new FastList(30);
        /**
         * Particle pool fed every frame by each cloud in step; reset empties it by setting
         * activeCount to 0.
         */
        public ParticlePool particles = new ParticlePool(500);
    private Texture sparkTexture;

    public Player player;

    /** Construct the level manager. */
    public LevelManager() {
        // The particles use one texture looked up by name in the shared AnimationCache; the
        // reference is also kept in sparkTexture.
        particles.setTexture(sparkTexture = AnimationCache.getInstance().getTextureByName("spring_particle.png"));
        particles.fadeRate = 0.014f;

        // The player has to exist before reset runs, because reset calls player.reset();
        // registering this instance lets onStateChanged receive the player's state numbers.
        player = new Player();
        player.listener = this;
        nextY = 620f;
        // viewCenterY is the spacing unit for all spawning: 8100 / (2 * 14) - 50 ≈ 239.29. Most
        // gaps are fractions of it: 3/4 ≈ 179.5, 1/2 ≈ 119.6, 1/3 ≈ 79.8. Changing gravity.y
        // changes every gap in the level.
        viewCenterY = 8100f / (2f * gravity.y) - 50f;
        // viewCenterY is computed before this call because reset subtracts it from nextY after
        // laying the starting floor.
        reset();
    }

    /* ENTITY CREATION */

    /** Spawn a bounce platform at a random x on the given row. */
    private void spawnCoinRow(final float y) {
                // x is drawn from [42, 438), the range most spawns use; one in five gets mode 1,
                // the rest mode 0. nextY is not moved, so callers pass the y of a row between
                // their own steps.
                BouncePlatform arrow = ObjectPools.obtainBouncePlatform(random.nextFloat() * 396F + 42F, y);
                if (random.nextFloat() < 0.2F) arrow.setMode(1); else arrow.setMode(0);
                bouncePlatformList.add(arrow);
    }

    /**
     * Places a mode 0 or 1 moving platform, an Enemy 28 higher at x + 16 with that platform as its
     * target, and a moving platform a third of viewCenterY (about 79.8) above the Enemy; at odds
     * 1.0 and 0 it takes mode 1. The platform row is recorded in lastScored for the pattern
     * guards. Example with positions 2 and yVariant 50: nextY moves 28, then 119.6 plus a draw in
     * [0, 50).
     */
    private void spawnBlockPair(final float positions, final float yVariant) {
                float x = random.nextFloat() * 396F + 42F;
                MovingPlatform dot = ObjectPools.obtainMovingPlatform(x, nextY);
                if (random.nextBoolean()) dot.setMode(0); else dot.setMode(1);
                movingPlatformList.add(dot);
                lastScored = nextY;
                nextY -= 28;
                Enemy cloudObs = ObjectPools.obtainEnemy(x + 16F, nextY);
                cloudObs.target = dot;
                enemyList.add(cloudObs);
                spawnObstacle(random.nextFloat() * 396F + 42F, nextY - viewCenterY / 3, 1.0F, 0);
                nextY -= viewCenterY / positions + random.nextFloat() * yVariant;
    }

    /**
     * Places one piece at (x, y) without moving nextY. The first draw, deviceA, sets the mode: 1
     * when below expectedValueOfCoin, else 0, so values of 1 or more always give 1 and values of 0
     * or less always give 0. A second draw above probabilityOfBlock gives a moving platform;
     * otherwise a sliding platform, a MovingPlatform2 or a broken platform follows with equal
     * odds. Example: odds 0.8 and 0.4 give a moving platform 60% of the time, and 80% of pieces
     * take mode 1.
     */
    private void spawnObstacle(float x, float y, float expectedValueOfCoin, final float probabilityOfBlock) {
                float deviceA = random.nextFloat();
                if (random.nextFloat() > probabilityOfBlock) {
                    MovingPlatform dot = ObjectPools.obtainMovingPlatform(x, y);
                    if (deviceA < expectedValueOfCoin) dot.setMode(1); else dot.setMode(0);
                    movingPlatformList.add(dot);
                } else {
                    int totalBlock = random.nextInt(3);
                    if (totalBlock == 0) {
                        SlidingPlatform dart = ObjectPools.obtainSlidingPlatform(x, y);
                        if (deviceA < expectedValueOfCoin) dart.setMode(1); else dart.setMode(0);
                        slidingPlatformList.add(dart);
                    } else if(totalBlock == 1) {
                        MovingPlatform2 spiker = ObjectPools.obtainMovingPlatform2(x, y);
                        if (deviceA < expectedValueOfCoin) spiker.setMode(1); else spiker.setMode(0);
                        movingPlatform2List.add(spiker);
                    } else {
                        BrokenPlatform saw = ObjectPools.obtainBrokenPlatform(x, y);
                        if (deviceA < expectedValueOfCoin) saw.setMode(1); else saw.setMode(0);
                        brokenPlatformList.add(saw);
                    }
                }
    }

    /**
     * Places either one fallback piece or, once 6000 units have passed since lastClusterY, a
     * cluster of 3 to 13 pieces of one randomly chosen kind, each with mode 1 at 25% odds. Each
     * piece advances nextY by viewCenterY / positions plus up to yVariant; with positions 3 and
     * yVariant 50 that is 79.8 plus [0, 50), so 13 pieces span roughly 1040 to 1690 units.
     */
    private void spawnSection(int positions, float yVariant) {
        // nextY shrinks as the level grows, so lastClusterY - nextY is the distance built since
        // the last cluster. reset puts lastClusterY at 0, so the first cluster needs nextY at
        // -6000 or less.
        if(lastClusterY - nextY < 6000F){
                int roomIndexType = random.nextInt(3);
                if(roomIndexType == 0){
                    spawnSpring(1);
                } else if(roomIndexType == 1) {
                    spawnBlockPair(1, 10);
                } else {
                    spawnSingle();
                }
        }else{
                // Recording the start before the loop makes the whole span of this cluster count
                // toward the next 6000.
                lastClusterY = nextY;
                int room = random.nextInt(3);

                //anywhere from 3 to 13 of them
                int randomObstacleCount = random.nextInt(11) + 3;

                for(int i=0; i<randomObstacleCount; i++)
                {
                    float x = random.nextFloat() * 396F + 42F;

                    if(room == 0){
                        SlidingPlatform dart = ObjectPools.obtainSlidingPlatform(x, nextY);
                        if(random.nextFloat() < 0.25F) {
                            dart.setMode(1);
                        }
                        else {
                            dart.setMode(0);
                        }
                        slidingPlatformList.add(dart);
                    }else if(room == 1){
                        MovingPlatform2 spiker = ObjectPools.obtainMovingPlatform2(x, nextY);
                        if(random.nextFloat() < 0.25F) {
                            spiker.setMode(1);
                        }
                        else {
                            spiker.setMode(0);
                        }
                        movingPlatform2List.add(spiker);
                    }else if(room == 2){
                        BrokenPlatform saw = ObjectPools.obtainBrokenPlatform(x, nextY);
                        if(random.nextFloat() < 0.25F) {
                            saw.setMode(1);
                        }
                        else {
                            saw.setMode(0);
                        }
                        brokenPlatformList.add(saw);
                    }

                    nextY -= viewCenterY / positions + random.nextFloat() * yVariant;
                }
        }

    }

    /**
     * Filler that ends every generation pass in step. It places one piece at nextY whose mode 1
     * and block odds grow as heightScale falls: at heightScale 1 both are 0, so it is a mode 0
     * moving platform, and at 0.1 they are 0.72 and 0.36. It then fills rows between nextY and one
     * viewCenterY higher and advances nextY by exactly viewCenterY, which is what makes the loop
     * in step always progress.
     */
    private void spawnSegment(boolean flag) {
        spawnObstacle(random.nextFloat() * 396F + 42F, nextY, 0.8F * (1F - heightScale), 0.4F * (1F - heightScale));

            int positions;
            // Two intermediate rows while heightScale is above 0.75, then one. Two rows sit 79.8
            // and 159.5 above nextY; a single row sits at 119.6.
            if(heightScale > 0.75F) positions = 2; else positions = 1;
            float yDistance = viewCenterY / (positions + 1);
            float y = nextY;
                for(int i=0; i<positions; i++)
                {
                    y -= yDistance;
                    // Each row is a bounce platform with odds 0.9 * (1 - heightScale), otherwise
                    // an obstacle with mode 1 odds 0.2 and block odds 0.3. At heightScale 1 every
                    // row is an obstacle.
                    if(random.nextFloat() < 0.9F * (1F - heightScale)) spawnCoinRow(y);
                    else spawnObstacle(random.nextFloat() * 396F + 42F, y, 0.2F, 0.3F);
                }
        nextY -= viewCenterY;

            // ease off gradually, never below 0.1
            if(flag || player.state < 7)
            {
            heightScale -= 0.005F;
            if(heightScale < 0.1F) heightScale = 0.1F;
            }
    }

    /**
     * Takes the first bird in list order that is not yet hit and overlaps the player: plays effect
     * 16, calls fallSpin, marks the bird hit, stores it in currentBird for onStateChanged and the
     * follow branch of step, and sets consumed so the later checks of this sub-step are skipped.
     * With no overlapping bird nothing changes.
     */
    private void checkEnemyHit() {
    // grab the first untouched bird the player touches
        for(int i = birdList.head; i != -1; i = birdList.next(i))
        {
            Bird bird = (Bird)birdList.get(i);
            if (!bird.hit && RectCollision.intersects(player.bounds, bird.bounds))
            {
                    SoundManager.getInstance().playEffect(16);
                player.fallSpin();
                    bird.markHit();
                    currentBird = bird;
                this.consumed = true;
                break;
            }
        }
    }

    /**
     * Places a cloud at x in [56, 424) on nextY and records the row in lastScored. Below 2
     * positions it adds an obstacle half a viewCenterY higher and advances one viewCenterY;
     * otherwise it may add a bounce platform row and advances viewCenterY / positions twice. Both
     * values used here, 1 and 2, move nextY by one viewCenterY, about 239.3.
     */
    private void spawnSpring(int positions) {
        Cloud rockOb = ObjectPools.obtainCloud(random.nextFloat() * 368F + 56F, nextY);
        cloudList.add(rockOb);
        lastScored = nextY;
        if(positions < 2)
        {
            float x = random.nextFloat() * 396F + 42F;
            spawnObstacle(x, nextY - viewCenterY / 2, 0.2F, 0.5F);
        }
        else
        {
            float deviceA = random.nextFloat();
            // 30% of the time a bounce row is added; with positions 2 it sits a third of
            // viewCenterY, about 79.8, above the cloud.
            if(deviceA < 0.3F) spawnCoinRow(nextY - viewCenterY / (positions + 1));
            nextY -= viewCenterY / positions;
        }

        nextY -= viewCenterY / positions;
    }

    /**
     * Places either one fallback piece or, once 4000 units have passed since lastClusterY, a
     * staircase of one kind of piece: five steps across the screen, an extra item past the last
     * step, a piece back near the middle, and five steps back. Every piece uses mode 0, and
     * yDistance is both the random spread of each step and the size of the back-step.
     */
    private void spawnPattern(int positions, float yDistance) {
        if(lastClusterY - nextY < 4000F){
                int roomIndexType = random.nextInt(3);
                if(roomIndexType == 0){
                    spawnSpring(1);
                } else if(roomIndexType == 1) {
                    spawnBlockPair(1, 10);
                } else {
                    spawnSingle();
                }
        }else{
                lastClusterY = nextY;
                int room = random.nextInt(3);

                // With header set the steps climb from the left at x 42, 126, 210, 294 and 378;
                // otherwise they are mirrored to 438, 354, 270, 186 and 102.
                boolean header = random.nextBoolean();
                float xOffset = 42;

                // five steps across the screen
                for(int i=0; i<5; i++)
                {
                    float x;
                    if(header) {
                        x =  xOffset;
                    }
                    else {
                        x = 480 - xOffset;
                    }

                    if(room == 0){
                        SlidingPlatform dart = ObjectPools.obtainSlidingPlatform(x, nextY);
                        dart.setMode(0);
                        slidingPlatformList.add(dart);
                    }else if(room == 1){
                        MovingPlatform2 spiker = ObjectPools.obtainMovingPlatform2(x, nextY);
                        spiker.setMode(0);
                        movingPlatform2List.add(spiker);
                    }else if(room == 2){
                        BrokenPlatform saw = ObjectPools.obtainBrokenPlatform(x, nextY);
                        saw.setMode(0);
                        brokenPlatformList.add(saw);
                    }

                    xOffset += 84;

                    nextY -= viewCenterY / positions + random.nextFloat() * yDistance;
                }

                // one extra piece at the last column
                xOffset -= 84;
                // After the loop xOffset is 462, so stepping back 84 puts the extra item at 378,
                // or 102 when mirrored, one step above the fifth piece.
                float x;
                if(header) {
                        x =  xOffset;
                    }
                    else {
                        x = 480 - xOffset;
                    }

                // Five equal bands of 0.2: a spring, a ghost, a moving platform with an Orc 76
                // higher, an obstacle (a moving platform at odds 0 and 0) with a Bee 50 higher, or
                // a cloud.
                float deviceB = random.nextFloat();
                if(deviceB < 0.2) {
                    Spring cannonOb = ObjectPools.obtainSpring(x, nextY);
                    springList.add(cannonOb);
                } else if(deviceB < 0.4) {
                    Ghost cloudOb = ObjectPools.obtainGhost(x, nextY);
                    ghostList.add(cloudOb);
                } else if(deviceB < 0.6) {
                    MovingPlatform dot = ObjectPools.obtainMovingPlatform(x, nextY);
                    dot.setMode(0);
                    movingPlatformList.add(dot);
                    Orc enemy = ObjectPools.obtainOrc(x, nextY - 76F);
                    orcList.add(enemy);
                } else if(deviceB < 0.8F) {
                    spawnObstacle(x, nextY, 0F, 0F);
                    Bee enemy = ObjectPools.obtainBee(x, nextY - 50F);
                    beeList.add(enemy);
                } else {
                    Cloud rockOb = ObjectPools.obtainCloud(x, nextY);
                    this.cloudList.add(rockOb);
                }

                // Moves the cursor back down by yDistance so the middle piece at 198 or 282 sits
                // slightly below the extra item; the following step adds yDistance back along with
                // viewCenterY / positions.
                nextY += yDistance;

                if(header){
                    x = 198F;
                }else{
                    x = 282F;
                }

                if(room == 0){
                        SlidingPlatform dart = ObjectPools.obtainSlidingPlatform(x, nextY);
                        dart.setMode(0);
                        slidingPlatformList.add(dart);
                    }else if(room == 1){
                        MovingPlatform2 spiker = ObjectPools.obtainMovingPlatform2(x, nextY);
                        spiker.setMode(0);
                        movingPlatform2List.add(spiker);
                    }else if(room == 2){
                        BrokenPlatform saw = ObjectPools.obtainBrokenPlatform(x, nextY);
                        saw.setMode(0);
                        brokenPlatformList.add(saw);
                    }

                nextY -= viewCenterY / positions + yDistance;

                // and back again
                for(int i=5; i>0; i--)
                {
                    // On the return run xOffset starts at 378 and drops by 84 each pass, giving x
                    // 378, 294, 210, 126 and 42, or their mirror images.
                    if(header){
                        x =  xOffset;
                    }
                    else {
                        x = 480 - xOffset;
                    }

                    if(room == 0){
                        SlidingPlatform dart = ObjectPools.obtainSlidingPlatform(x, nextY);
                        dart.setMode(0);
                        slidingPlatformList.add(dart);
                    }else if(room == 1){
                        MovingPlatform2 spiker = ObjectPools.obtainMovingPlatform2(x, nextY);
                        spiker.setMode(0);
                        movingPlatform2List.add(spiker);
                    }else if(room == 2){
                        BrokenPlatform saw = ObjectPools.obtainBrokenPlatform(x, nextY);
                        saw.setMode(0);
                        brokenPlatformList.add(saw);
                    }

                    xOffset -= 84;

                    nextY -= viewCenterY / positions + random.nextFloat() * yDistance;
                }

        }

    }

    /**
     * Places four pieces on opposite sides in turn: an obstacle anywhere, a mode 2 moving platform
     * at x in [162, 258), an obstacle at x in [42, 78) and a mode 2 moving platform at x in [342,
     * 438), all mirrored about 240 when repeat is set. zig doubles every gap, so the run spans 3 *
     * viewCenterY (about 718) with zig and 1.5 * viewCenterY (about 359) without.
     */
    private void spawnGap(boolean zig) {
    // platforms alternating between the sides of the screen
        boolean repeat = random.nextBoolean();
        float xOffset = random.nextFloat() * 396F + 42F;
        float x;
        if(repeat) x = 480 - xOffset; else x =  xOffset;
        spawnObstacle(x, nextY, 0.8F, 0.4F * (1F - heightScale));
        if(zig) nextY -= viewCenterY;
        else nextY -= viewCenterY / 2F;
        xOffset = random.nextFloat() * 96F + 42F + 120F;
        if(repeat) x = 480 - xOffset; else x =  xOffset;
        MovingPlatform dot = ObjectPools.obtainMovingPlatform(x, nextY);
        dot.setMode(2);
        movingPlatformList.add(dot);
        if(zig) nextY -= viewCenterY / 2F;
        else nextY -= viewCenterY / 4F;
        xOffset = random.nextFloat() * 36F + 42F;
        if(repeat) x = 480 - xOffset; else x =  xOffset;
        // With mode 1 odds of 0 this obstacle always takes mode 0.
        spawnObstacle(x, nextY, 0, 0.3F * (1F - heightScale));
        if(zig) nextY -= viewCenterY / 2F;
        else nextY -= viewCenterY / 4F;
        xOffset = random.nextFloat() * 96F + 42F + 300F;
        if(repeat) x = 480 - xOffset; else x =  xOffset;
        dot = ObjectPools.obtainMovingPlatform(x, nextY);
        dot.setMode(2);
        movingPlatformList.add(dot);
        if(zig) nextY -= viewCenterY;
        else nextY -= viewCenterY / 2F;
    }

    /**
     * Guarded set piece: it falls back to spawnSpring(2) at 35% odds, or to spawnSingle, when
     * fewer than 2500 units have passed since lastSection or the last scored row is within 3 *
     * viewCenterY. Otherwise it places two mode 0 platforms 240 apart, a mode 1 obstacle above the
     * right one, a flyer or bat, and a final obstacle, climbing 20 + 2.75 * viewCenterY, about 678
     * units in all.
     */
    private void spawnPatternC() {
        // Both differences grow as nextY shrinks; reset puts lastSection and lastScored at 0, and
        // step only draws patterns once nextY is -10000 or less.
        if((lastSection - nextY < 2500F) || (lastScored - nextY < viewCenterY * 3F))
        {
            if(this.random.nextFloat() < 0.35F) {
                spawnSpring(2);
            }  else {
                spawnSingle();
            }
            return;
        }

        lastSection = nextY;

        float x = this.random.nextFloat() * 156F + 42F;
        MovingPlatform dot = ObjectPools.obtainMovingPlatform(x, nextY);
        dot.setMode(0);
        movingPlatformList.add(dot);

        nextY -= 20F;
        x += 240F;
        // The second platform is 20 higher than the first, plus up to 10 of jitter either way; the
        // jitter applies only to this placement, and nextY itself moves by exactly 20.
        dot = ObjectPools.obtainMovingPlatform(x, nextY + (random.nextFloat() - 0.5F) * 20F);
        dot.setMode(0);
        movingPlatformList.add(dot);
        nextY -= viewCenterY * 7F / 8F;
        spawnObstacle(x, nextY, 1F, 0.4F * (1F - heightScale));

        // alternate between a flyer and a bat
        nextY -= viewCenterY * 3F/4F;
        // patternToggle starts at -1, so the first call after construction places a flyer; each
        // branch then stores the value that selects the other kind next time.
        if(this.patternToggle != 0)
        {
            x = this.random.nextFloat() * 430F + 25F;
            Flyer saucer = ObjectPools.obtainFlyer(x, nextY);
            flyerList.add(saucer);
            nextY -= viewCenterY / 2f;
            this.patternToggle = 0;
        }
        else
        {
            x = this.random.nextFloat() * 430F + 25F;
            Bat tramp = ObjectPools.obtainBat(x, nextY);
            batList.add(tramp);
            nextY -= viewCenterY / 2f;
            this.patternToggle = 1;
        }

        // This obstacle reuses the flyer or bat x, which ranges over [25, 455), a little wider
        // than the usual [42, 438).
        spawnObstacle(x, nextY, 0.3F, 0.3F*(1F - heightScale));
        nextY -= viewCenterY * 5f/8f;
    }

    /**
     * Uses the same 2500 and lastScored guard with a three-way fallback. Otherwise four obstacles
     * zig-zag between fixed columns, 3/4, 5/4 and 7/4 of viewCenterY above the first, followed by
     * a ghost; nextY advances by 2.75 * viewCenterY - 30 in total, about 628.
     */
    private void spawnPatternD() {
        if((lastSection - nextY < 2500F) || (lastScored - nextY < viewCenterY * 3F))
        {
            int roomIndexType = random.nextInt(3);
            if(roomIndexType == 0){
                spawnSpring(1);
            } else if(roomIndexType == 1) {
                spawnBlockPair(1, 10);
            } else {
                spawnSingle();
            }
            return;
        }

        lastSection = nextY;

        // first block
        boolean right = random.nextBoolean();
        // x is in [342, 438); when right is set the first piece goes to 480 - x, on the [42, 138)
        // side, and the later columns are 282, 420 and 318, otherwise 198, 60 and 162.
        float x = random.nextFloat() * 96f + 42 + 300f;
        spawnObstacle(right ? 480 - x : x, nextY, 0.75f, 0.3F*(1F - heightScale));

        // second block
        spawnObstacle(right ? 282 : 198, nextY - viewCenterY * 3f / 4f, heightScale, 0.3F*(1F - heightScale));

        // third block
        spawnObstacle(right ? 420 : 60, nextY - viewCenterY * 5f/4f, 0f, 0.3F*(1F - heightScale));

        // fourth block
        spawnObstacle(right ? 318 : 162, nextY - viewCenterY * 7f/4f, 0f, 0.3F*(1F - heightScale));

        // These two steps put the ghost 10 below the fourth piece's row, then leave nextY 20 short
        // of a full viewCenterY above the ghost.
        nextY -= viewCenterY * 7f/4f-10f;
        x = random.nextFloat() * 20f + 50 + 300f;
        Ghost cloud = ObjectPools.obtainGhost(right ? 480 - x : x, nextY);
        ghostList.add(cloud);
        nextY -= viewCenterY - 20f;
    }

    /**
     * Uses the same guard and fallback as spawnPatternD. Otherwise it places two pieces side by
     * side, two more higher up, then a pair of moving platforms at fixed columns, each with a
     * Platform 35 above. The first piece uses mode 1 odds of 0.4 + heightScale, so it is always
     * mode 1 while heightScale is 0.6 or more.
     */
    private void spawnPatternE() {
        if((lastSection - nextY < 2500F) || (lastScored - nextY < viewCenterY * 3F))
        {
            int roomIndexType = random.nextInt(3);
            if(roomIndexType == 0){
                spawnSpring(1);
            } else if(roomIndexType == 1) {
                spawnBlockPair(1, 10);
            } else {
                spawnSingle();
            }
            return;
        }

        lastSection = nextY;

        // first block
        boolean right = random.nextBoolean();
        float x = (282) + random.nextFloat() * 156F;
        if(right) {
            x = 480 - x;
        }
        spawnObstacle(x, nextY, 0.4F + heightScale, 0.3F*(1F - heightScale));

        // second block
        nextY -= random.nextFloat() * 30f + 40f;
        // The partner is 240 across: a first x in [42, 198) moves to [282, 438) when right is set,
        // and [282, 438) moves back to [42, 198) otherwise.
        x = right ? x + 240f : x - 240f;
        spawnObstacle(x, nextY, heightScale, 0.3F*(1F - heightScale));

        // third block
        nextY -= viewCenterY * 3f/4f;
        x = random.nextFloat() * 156F + 42F;
        spawnObstacle(right ? 480 - x : x, nextY, heightScale, 0.3F*(1F - heightScale));

        // fourth block
        nextY -= viewCenterY / 3f;
        x = random.nextFloat() * 156F + 42F;
        spawnObstacle(right ? 480 - x : x, nextY, 0f, 0.3F*(1F - heightScale));

        // fifth block and balls
        nextY -= viewCenterY / 4f;
        x = right ? 198F : 282F;
        // With both odds 0 this is a mode 0 moving platform; the two fixed columns are 198 and 94
        // when right is set, otherwise 282 and 386.
        spawnObstacle(x, nextY, 0f, 0f);
        Platform ball = ObjectPools.obtainPlatform(x, nextY - 35F);
        platformList.add(ball);
        x += (right ? -104 : 104);
        spawnObstacle(x, nextY, 0f, 0f);
        ball = ObjectPools.obtainPlatform(x, nextY - 35F);
        platformList.add(ball);
        nextY -= viewCenterY * 3f/4f;
    }

    /**
     * Uses the same guard and fallback as spawnPatternD. Otherwise three obstacles step across,
     * then one row gets a hazard at the edge column 78 or 402 (a ghost, or an obstacle with an Orc
     * 60 above or a Bee 50 above) plus a second obstacle on the other half. The piece climbs 2.5 *
     * viewCenterY, about 598.
     */
    private void spawnPatternF() {
        if((lastSection - nextY < 2500F) || (lastScored - nextY < viewCenterY * 3F))
        {
            int roomIndexType = random.nextInt(3);
            if(roomIndexType == 0){
                spawnSpring(1);
            } else if(roomIndexType == 1) {
                spawnBlockPair(1, 10);
            } else {
                spawnSingle();
            }
            return;
        }

        lastSection = nextY;

        // first block
        boolean right = this.random.nextBoolean();
        float x = this.random.nextFloat() * 156 + 42F;
        spawnObstacle(right ? x : 480 - x, nextY, heightScale, 0.3F*(1F - heightScale));

        // second block
        nextY -= viewCenterY * 3f/4f;
        spawnObstacle(right ? 280 : 200, nextY, 0, 0.3F*(1F - heightScale));

        // third block
        nextY -= viewCenterY / 2;
        // 280 minus a draw in [140, 170) puts this x in (110, 140], mirrored when right is not
        // set.
        x = (280) - (random.nextFloat() * 30 + 140);
        spawnObstacle(right ? x : 480 - x, nextY, heightScale, 0.3F*(1F - heightScale));

        nextY -= viewCenterY / 2;
        x = right ? 78F : 402F;
        int type = random.nextInt(3);
        if(type == 0) {
            Ghost cloudOb = ObjectPools.obtainGhost(x, nextY);
            ghostList.add(cloudOb);
        }
        else if(type == 1) {
            spawnObstacle(x, nextY, 0, 0);
            Orc enemy = ObjectPools.obtainOrc(x, nextY - 60f);
            orcList.add(enemy);
        } else {
            spawnObstacle(x, nextY, 0, 0);
            Bee enemy = ObjectPools.obtainBee(x, nextY - 50f);
            beeList.add(enemy);
        }
        // 120 plus a draw in [170, 200) gives x in [290, 320), or (160, 190] when mirrored, always
        // on the half opposite the edge hazard.
        x = 120 + (random.nextFloat() * 30 + 170);
        spawnObstacle(right ? x : 480 - x, nextY, 0, 0.3F*(1F - heightScale));
        nextY -= viewCenterY * 3f/4f;
    }

    /**
     * The guard here uses 2000 instead of 2500. Otherwise it places a centred obstacle that is
     * always mode 1, then two rows 5/8 viewCenterY apart. One row has an obstacle near one edge, a
     * mode 2 moving platform near the other and a ghost near 240; the next row swaps the obstacle
     * and platform columns. Block odds are 0.1 * (1 - heightScale), lower than in the other
     * patterns.
     */
    private void spawnPatternG() {
        if((lastSection - nextY < 2000F) || (lastScored - nextY < viewCenterY * 3F))
        {
            int roomIndexType = random.nextInt(3);
            if(roomIndexType == 0){
                spawnSpring(1);
            } else if(roomIndexType == 1) {
                spawnBlockPair(1, 10);
            } else {
                spawnSingle();
            }
            return;
        }

        lastSection = nextY;

        boolean right = this.random.nextBoolean();
        float x;

        // top block
        spawnObstacle(240F, nextY, 1, 0.1F*(1F - heightScale));
        nextY -= viewCenterY * 5f/8f;

        x = this.random.nextFloat() * 36f + 42 + 60f;
        spawnObstacle(right ? x : 480 - x, nextY, 0, 0.1F*(1F - heightScale));

        x = this.random.nextFloat() * 36 + 42 + 300;
        MovingPlatform dot = ObjectPools.obtainMovingPlatform(right ? x : 480 - x, nextY);
        dot.setMode(2);
        movingPlatformList.add(dot);

        x = 240F + (random.nextFloat() - 0.5F) * 40;
        Ghost cloudOb = ObjectPools.obtainGhost(right ? x : 480 - x, nextY);
        ghostList.add(cloudOb);

        nextY -= viewCenterY * 5f/8f;
        x = this.random.nextFloat() * 36f + 42 + 60;
        dot = ObjectPools.obtainMovingPlatform(right ? x : 480 - x, nextY);
        dot.setMode(2);
        movingPlatformList.add(dot);

        x = this.random.nextFloat() * 36 + 300 + 42;
        spawnObstacle(right ? x : 480 - x, nextY, 0, 0.1F*(1F - heightScale));

        nextY -= viewCenterY * 3f/4f;
    }

    /**
     * Has no guard and does not update lastSection, so it is placed whenever step picks it. It
     * pairs two pieces 240 apart, the first with mode 1 odds of 0.7 - heightScale (always mode 0
     * once heightScale reaches 0.7). It then climbs through an obstacle and two mode 0 moving
     * platforms, the last at column 100 or 380 with an Orc 76 or a Bee 50 above it.
     */
    private void spawnPatternH() {
        boolean right = this.random.nextBoolean();

        // top block
        float x = (282) + random.nextFloat() * 156;
        if(right) x = 480 - x;
        spawnObstacle(x, nextY, 0.7F - heightScale, 0.1F*(1F - heightScale));
        nextY -= random.nextFloat() * 30 + 60;

        // middle block
        x = right ? x + 240f : x - 240f;
        spawnObstacle(x, nextY, 0.35F, 0.1F*(1F - heightScale));
        nextY -= viewCenterY * 3f/4f;

        x = random.nextFloat() * 156F + 42F;
        spawnObstacle(right ? 480 - x : x, nextY, 0.2F, 0.1F*(1F - heightScale));
        nextY -= viewCenterY / 3f;
                x = random.nextFloat() * 156F + 42F;
                MovingPlatform dot = ObjectPools.obtainMovingPlatform(right ? 480 - x : x, nextY);
                dot.setMode(0);
                movingPlatformList.add(dot);
                nextY -= viewCenterY / 4f;

                x = right ? 100 : 380;
                dot = ObjectPools.obtainMovingPlatform(x, nextY);
                dot.setMode(0);
                movingPlatformList.add(dot);
                if(random.nextBoolean())
                    {
                        nextY -= 76F;
                        Orc enemy = ObjectPools.obtainOrc(x, nextY);
                        this.orcList.add(enemy);
                    }
                    else
                    {
                        nextY -= 50F;
                        Bee enemy = ObjectPools.obtainBee(x, nextY);
                        this.beeList.add(enemy);
                    }
                nextY -= viewCenterY * 5f/8f;
        }

    /**
     * Fallback piece used by most guards: a moving platform, mode 0 at 40% odds and mode 1
     * otherwise, with a Worm 50 higher whose target is that platform. It advances nextY by 50 +
     * 3/4 viewCenterY, about 229.5, and leaves lastScored and lastSection untouched.
     */
    private void spawnSingle() {
        float x = random.nextFloat() * 396F + 42F;
        MovingPlatform dot = ObjectPools.obtainMovingPlatform(x, nextY);
        if(random.nextFloat() < 0.4F) dot.setMode(0); else dot.setMode(1);
        movingPlatformList.add(dot);
        nextY -= 50F;
        Worm bladeObject = ObjectPools.obtainWorm(x, nextY);
        bladeObject.target = dot;
        wormList.add(bladeObject);
        nextY -= viewCenterY * 3F/4F;
    }

    /**
     * The guard uses 2000, and its fallback adds a fourth option, a lone obstacle at nextY that
     * leaves nextY unchanged; the spawnSegment call that ends each pass in step still moves the
     * cursor. Otherwise it places a cloud at x in [56, 184), an obstacle half a viewCenterY
     * higher, and one viewCenterY plus up to 20 higher a mode 0 moving platform 240 across, x in
     * [296, 424), with a Bee 50 above it.
     */
    private void spawnPatternJ() {
        if((lastSection - nextY < 2000F) || (lastScored - nextY < viewCenterY * 3F))
        {
            int roomIndexType = random.nextInt(4);
            if(roomIndexType == 0){
                spawnSpring(1);
            } else if(roomIndexType == 1) {
                spawnBlockPair(1, 10);
            } else if(roomIndexType == 2) {
                spawnSingle();
            } else {
                spawnObstacle(random.nextFloat() * 396F+ 42F, nextY, 0.8F, 0.1F);
            }
            return;
        }

        lastSection = nextY;

        float x = random.nextFloat()*128 + 56F;
        Cloud rockOb = ObjectPools.obtainCloud(x, nextY);
        this.cloudList.add(rockOb);

        spawnObstacle(random.nextFloat() * 396F+ 42F, nextY - viewCenterY * 1f/2f, 0.8F, 0.1F);

        x = x + 240;
                MovingPlatform dot;
        nextY -= viewCenterY + random.nextFloat() * 20;
                    dot= ObjectPools.obtainMovingPlatform(x, nextY);
                    dot.setMode(0);
                    movingPlatformList.add(dot);

                nextY -= 50;
                Bee hazard = ObjectPools.obtainBee(x, nextY);
                this.beeList.add(hazard);
        nextY -= viewCenterY * 1f/2f;
    }

    /** Initialize all level state for a new round of play. */
    public final void reset() {
        // speed is static and is raised again with height in step.
        MovingPlatform.speed = 1F;
        // Releases every entity in all eighteen lists to ObjectPools, clears the particles and
        // counters, resets the player and camera, and lays four mode 0 moving platforms at x 60,
        // 180, 300 and 420 on y 620, leaving nextY one viewCenterY higher, about 380.7. mode,
        // thresholdActive, targetHeight, levelIndex and heightReported are left alone, so values
        // from setLevel survive a reset.
        currentBird = null;
        currentBalloon = null;

        require2 = 12000F;
        // The distance markers go back to 0, so clusters and guarded patterns stay on their
        // fallbacks until the level has grown 2000 to 6000 units past y 0.
        lastSection = 0;
        lastClusterY = 0;
        lastScored = 0;
        for(int i = 0; i < pickupCounts.length; i++) {
            pickupCounts[i] = 0;
        }
        lastPattern = -1;

        int index;

        // release all pooled entities
            index = movingPlatformList.head;
            // Each pass unlinks the current head: removeAt gets -1 as the predecessor, the loop
            // continues from the index it returns, and the entity then goes back to its pool. The
            // same form repeats for every list below.
            while(index != -1) {
                MovingPlatform obstacle = (MovingPlatform)movingPlatformList.get(index);
                index = movingPlatformList.removeAt(-1, index);
                ObjectPools.release(obstacle);
            }

                    index = bouncePlatformList.head;
                    while(index != -1) {
                        BouncePlatform row = (BouncePlatform)bouncePlatformList.get(index);
                        index = bouncePlatformList.removeAt(-1, index);
                        ObjectPools.release(row);
                    }

                    index = cloudList.head;
                    while(index != -1) {
                        Cloud pillarOb = (Cloud)cloudList.get(index);
                        index = cloudList.removeAt(-1, index);
                        ObjectPools.release(pillarOb);
                    }

                    index = enemyList.head;
                    while(index != -1) {
                        Enemy obs = (Enemy)enemyList.get(index);
                        index = enemyList.removeAt(-1, index);
                        ObjectPools.release(obs);
                    }

                    index = ghostList.head;
                    while(index != -1) {
                        Ghost line = (Ghost)ghostList.get(index);
                        index = ghostList.removeAt(-1, index);
                        ObjectPools.release(line);
                    }

                    index = flyerList.head;
                    while(index != -1) {
                        Flyer enemy = (Flyer)flyerList.get(index);
                        index = flyerList.removeAt(-1, index);
                        ObjectPools.release(enemy);
                    }

                    index = balloonList.head;
                    while(index != -1) {
                        Balloon ring = (Balloon)balloonList.get(index);
                        index = balloonList.removeAt(-1, index);
                        ObjectPools.release(ring);
                    }

                    index = platformList.head;
                    while(index != -1) {
                        Platform pad = (Platform)platformList.get(index);
                        index = platformList.removeAt(-1, index);
                        ObjectPools.release(pad);
                    }

                    index = coinList.head;
                    while(index != -1) {
                        Coin bird = (Coin)coinList.get(index);
                        index = coinList.removeAt(-1, index);
                        ObjectPools.release(bird);
                    }

                    index = slidingPlatformList.head;
                    while(index != -1) {
                        SlidingPlatform obs = (SlidingPlatform)slidingPlatformList.get(index);
                        index = slidingPlatformList.removeAt(-1, index);
                        ObjectPools.release(obs);
                    }

                    index = movingPlatform2List.head;
                    while(index != -1) {
                        MovingPlatform2 obs = (MovingPlatform2)movingPlatform2List.get(index);
                        index = movingPlatform2List.removeAt(-1, index);
                        ObjectPools.release(obs);
                    }

                    index = brokenPlatformList.head;
                    while(index != -1) {
                        BrokenPlatform obs = (BrokenPlatform)brokenPlatformList.get(index);
                        index = brokenPlatformList.removeAt(-1, index);
                        ObjectPools.release(obs);
                    }

                    index = birdList.head;
                    while(index != -1) {
                        Bird bird = (Bird)birdList.get(index);
                        index = birdList.removeAt(-1, index);
                        ObjectPools.release(bird);
                    }

                    index = springList.head;
                    while(index != -1) {
                        Spring cannon = (Spring)springList.get(index);
                        index = springList.removeAt(-1, index);
                        ObjectPools.release(cannon);
                    }

                    index = batList.head;
                    while(index != -1) {
                        Bat tramp = (Bat)batList.get(index);
                        index = batList.removeAt(-1, index);
                        ObjectPools.release(tramp);
                    }

                    index = orcList.head;
                    while(index != -1) {
                        Orc enemy = (Orc)orcList.get(index);
                        index = orcList.removeAt(-1, index);
                        ObjectPools.release(enemy);
                    }

                    index = beeList.head;
                    while(index != -1) {
                        Bee enemy = (Bee)beeList.get(index);
                        index = beeList.removeAt(-1, index);
                        ObjectPools.release(enemy);
                    }

                    index = wormList.head;
                    while(index != -1) {
                        Worm obs = (Worm)wormList.get(index);
                        index = wormList.removeAt(-1, index);
                        ObjectPools.release(obs);
                    }

        // Setting activeCount to 0 drops every live particle at once.
        particles.activeCount = 0;

        nextY = 620F;
        player.reset();
        // cameraY 400 and cullY 800 match the field initializers, so the starting floor at 620
        // lies between the top reference and the cull line.
        cameraY = 400F;
        cullY = cameraY + 400F;

        // The loop reuses index as a counter; the four platforms are 120 apart and centred across
        // the width.
        for(index = 0; index < 4; index++) {
            MovingPlatform dot = ObjectPools.obtainMovingPlatform(index * 120 + 60, nextY);
            dot.setMode(0);
            movingPlatformList.add(dot);
        }
        nextY -= viewCenterY;

        gameOver = false;
        running = true;
        heightScale = 1F;
        height = 0;
        for(index = 0; index < obstacleCounts.length; index++) {
            obstacleCounts[index] = 0;
        }
        finishSpawned = false;
        finishLine = null;
        levelEnded = false;

        // reap all the memory we just dereferenced
        System.gc();
    }

    /**
     * Receives state numbers through the listener registration made in the constructor; only 4, 7,
     * 8, 9 and 10 have an effect, and any other value is ignored.
     */
    @Override
    public final void onStateChanged(int state) {
        // The cases dereference currentBalloon or currentBird without a null check. Those fields
        // are set when the balloon or bird contact happens in step and cleared once released.
        switch(state) {
            case 4:
                Balloon balloon = currentBalloon;
                balloon.state = 2;
                // Takes the player's current velocity.y and adds 30.
                balloon.velocity.y = player.velocity.y + 30F;
                // The balloon's velocity.x is set to a random value in [-1, 1), and its
                // velocity.y to the player's position.y + 30.
                balloon.velocity.x = (MathUtils.randomFloat() - 0.5F) * 2F;
                break;
            case 7:
                currentBird.resetWings();
                break;
            case 8:
                currentBird.markHit();
                break;
            case 9:
                currentBird.jump();
                break;
            case 10: // stops the level
                // Unlike the fall check in step, this path also clears running, which only reset
                // sets again.
                gameOver = true;
                running = false;
                break;
        }
    }

    /** Update the threshold attributes for the level. */
    public final void setLevel(int gameMode, int levelId) {
            // Stores the mode and level. In mode 0 it reads targetHeight from
            // Missions.table[0][levelId][0] and marks the height as already reported, so the
            // listener is never called in that mode; other modes clear thresholdActive and arm the
            // one-time listener call.
            mode = gameMode;
            levelIndex = levelId;

            if(gameMode == 0)
            {
                thresholdActive = true;
                targetHeight = Missions.table[gameMode][levelId][0];
                heightReported = true;
            }
            else
            {
                thresholdActive = false;
                heightReported = false;
            }
    }

    /** Perform updates for the current level. */
    public final void update(long elapsed) {
        // Per-frame pass without spawning, collision, camera movement or end checks: it updates
        // and culls only bounce platforms, balloons, birds, flyers, bats, orcs and bees, then
        // steps and updates the player unless the level has ended.
        int index;

            index = bouncePlatformList.head;
            // last is the index of the previous kept node, -1 at the head. A removal leaves it
            // unchanged, so it still names the predecessor for the next removal, and removeAt
            // returns the index to visit next.
            int last = -1;
            while(index != -1) {
                BouncePlatform arrow = (BouncePlatform)bouncePlatformList.get(index);
                arrow.update(elapsed);
                if(arrow.bounds.y > cullY) {
                    index = bouncePlatformList.removeAt(last, index);
                    ObjectPools.release(arrow);
                } else {
                    last = index;
                    index = bouncePlatformList.next(last);
                }
            }

            index = balloonList.head;
            last = -1;
            while(index != -1) {
                Balloon ring = (Balloon)balloonList.get(index);
                ring.update(elapsed);
                if(ring.bounds.y > cullY) {
                    index = balloonList.removeAt(last, index);
                    ObjectPools.release(ring);
                } else {
                    last = index;
                    index = balloonList.next(last);
                }
            }

            index = birdList.head;
            last = -1;
            while(index != -1) {
                Bird bird = (Bird)birdList.get(index);
                bird.update(elapsed);
                if(bird.bounds.y > cullY) {
                    index = birdList.removeAt(last, index);
                    ObjectPools.release(bird);
                } else {
                    last = index;
                    index = birdList.next(last);
                }
            }

            index = flyerList.head;
            last = -1;
            while(index != -1) {
                Flyer saucer = (Flyer)flyerList.get(index);
                saucer.update(elapsed);
                if(saucer.bounds.y > cullY) {
                    index = flyerList.removeAt(last, index);
                    ObjectPools.release(saucer);
                } else {
                    last = index;
                    index = flyerList.next(last);
                }
            }

            index = batList.head;
            last = -1;
            while(index != -1) {
                Bat tramp = (Bat)batList.get(index);
                tramp.update(elapsed);
                if(tramp.bounds.y > cullY) {
                    index = batList.removeAt(last, index);
                    ObjectPools.release(tramp);
                } else {
                    last = index;
                    index = batList.next(last);
                }
            }

            index = orcList.head;
            last = -1;
            while(index != -1) {
                Orc enemy = (Orc)orcList.get(index);
                enemy.update(elapsed);
                if(enemy.bounds.y > cullY) {
                    index = orcList.removeAt(last, index);
                    ObjectPools.release(enemy);
                } else {
                    last = index;
                    index = orcList.next(last);
                }
            }

            index = beeList.head;
            last = -1;
            while(index != -1) {
                Bee enemy = (Bee)beeList.get(index);
                enemy.update(elapsed);
                if(enemy.bounds.y > cullY) {
                    index = beeList.removeAt(last, index);
                    ObjectPools.release(enemy);
                } else {
                    last = index;
                    index = beeList.next(last);
                }
            }

            // Once levelEnded is set the player is frozen here, while the lists above keep moving.
            if(!levelEnded) {
                player.step(elapsed);
                player.update(elapsed);
            }
    }

    /** Set change listener on this level manager. */
    public final void setListener(Updatable upd) {
        this.listener = upd;
    }

    /** Update all logic for one step of the play loop. */
    public final void step(long elapsed) {
        // One frame of play: generate content, update and cull every list, play throttled sounds,
        // move the player with contact checks, test the finish, scroll the camera, update height,
        // run the end checks and set the platform speed. Frames longer than 30 ms count as 30 ms,
        // so each of the six collision sub-steps covers at most 5 ms.
        if(elapsed > 30) {
            elapsed = 30;
        }
        deltaTime = elapsed * 1f / 100f;
        // Generation continues while nextY is below 1200 above the camera; with cameraY 400 after
        // reset that line is -800, so the first frame builds from about 380.7 up past -800.
        final float LOAD_OFFSET = cameraY - 1200F;

        int index;
        float address;

        // object creation loop
        if(thresholdActive && height >= targetHeight) {
            // Once the target height is reached no further content is generated, not even the
            // segment filler; the floor row of four and the nest are placed once, the nest 35
            // above the row, and fallStartY records the nest's y for the climb-past check.
            if(!finishSpawned) {
                for(index = 0; index < 4; index++) {
                    MovingPlatform dot = ObjectPools.obtainMovingPlatform(index * 120 + 60, nextY);
                    dot.setMode(0);
                    movingPlatformList.add(dot);
                }
                nextY -= 35F;
                finishLine = new Nest(nextY);
                fallStartY = nextY;
                finishSpawned = true;
            }
        } else {
            // Every pass through this loop ends with a spawnSegment call, which moves nextY up by
            // one viewCenterY, so the loop always terminates.
            while(nextY > LOAD_OFFSET) {
                // address picks the branch: below 0.1 a gap run, 0.1 to 0.25 a spring or block
                // pair, 0.25 to 0.55 a pattern or platform rows, 0.55 to 0.8 a single pickup or
                // piece, and 0.8 or more a cluster or stacked run.
                address = random.nextFloat();

                // While the player is in state 4 or above 6, set pieces are skipped: a zig gap 10%
                // of the time, a spring 15%, a block pair 15% and nothing 60%, then spawnSegment
                // with a random flag, which in states above 6 lowers heightScale only half the
                // time.
                if(player.state == 4 || player.state > 6) {
                    // simpler layout for these player states
                    if(address < 0.1F) {
                        spawnGap(true);
                    } else if(address < 0.25F) {
                        spawnSpring(2);
                    } else if(address < 0.4F) {
                        spawnBlockPair(2, 20);
                    }

                    spawnSegment(random.nextBoolean());
                    continue;
                }

                if(address < 0.1F) {
                    spawnGap(false);
                } else if(address < 0.25F) {
                    if(random.nextBoolean()) {
                        spawnSpring(2);
                    } else {
                        spawnBlockPair(2, 50);
                    }
                } else if(address < 0.55F) {
                    // Patterns need nextY of -10000 or less, and even there 15% of draws go to the
                    // platform rows instead. Between -5000 and -10000 the rows are always used,
                    // and above -5000 (greater nextY) a block pair or a single piece.
                    if(random.nextFloat() >= 0.15F && nextY <= -10000F) {
                        // pick a pattern, avoiding a repeat of the previous one
                        address = random.nextFloat();

                        // Each band prefers one pattern. If lastPattern shows that pattern was the
                        // previous choice, the following pattern is used instead.
                        if(address < 0.12F) {
                            // lastPattern values: 0 for the two-platform piece built inline below,
                            // 1 for C, 2 for D, 3 for E, 4 for F, 5 for G and 6 for H. The last
                            // 0.16 of the draw picks J or C without updating lastPattern.
                            if (this.lastPattern != 0){
                                            // The inline piece has its own copy of the 2000 guard,
                                            // falling back to spawnSpring(2), spawnBlockPair(2,
                                            // 10) or spawnSingle; lastPattern becomes 0 in both
                                            // cases.
                                            if((lastSection - nextY < 2000F) || (lastScored - nextY < viewCenterY * 3F))
                                            {
                                                int roomIndexType = random.nextInt(3);
                                                if(roomIndexType == 0){
                                                    spawnSpring(2);
                                                } else if(roomIndexType == 1) {
                                                    spawnBlockPair(2, 10);
                                                } else {
                                                    spawnSingle();
                                                }
                                            }
                                            else
                                            {
                                            // Places a moving platform on one side, 100 higher a
                                            // spring (80%) or an obstacle with a Bee 50 above, 240
                                            // across, then 150 higher a moving platform at x -
                                            // 240, the first draw in [42, 198) whatever header is,
                                            // and finally another 100: 350 units in total.
                                            lastSection = nextY;
                                            boolean header = random.nextBoolean();
                                            float x = random.nextFloat() * 156F + 42F;
                                            MovingPlatform dot = ObjectPools.obtainMovingPlatform(header ? x : 480 - x, nextY);
                                            dot.setMode(0);
                                            movingPlatformList.add(dot);

                                            nextY -= 100;
                                            x += 240F;
                    float xHandle = header ? x : 480 - x;
                                            if(random.nextFloat() < 0.8F) {
                                                Spring cannonOb = ObjectPools.obtainSpring(xHandle, nextY);
                                                springList.add(cannonOb);
                                            }
                                            else {
                                                spawnObstacle(xHandle, nextY, 0, 0);
                                                Bee enemy = ObjectPools.obtainBee(xHandle, nextY - 50f);
                                                beeList.add(enemy);
                                            }
                                            nextY -= 150F;
                                            dot = ObjectPools.obtainMovingPlatform(x - 240F, nextY);
                                            movingPlatformList.add(dot);

                                            nextY -= 100F;
                                            }
                                            this.lastPattern = 0;
                            }else{
                                            spawnPatternC();
                                            this.lastPattern = 1;
                            }
                        } else if(address < 0.24F) {
                            if (this.lastPattern != 1){
                                            spawnPatternC();
                                            this.lastPattern = 1;
                            }else{
                                            spawnPatternD();
                                            this.lastPattern = 2;
                            }
                        } else if(address < 0.36F) {
                            if (this.lastPattern != 2){
                                            spawnPatternD();
                                            this.lastPattern = 2;
                                        }else{
                                            spawnPatternE();
                                            this.lastPattern = 3;
                                        }
                        } else if(address < 0.48F) {
                            if (this.lastPattern != 3){
                                            spawnPatternE();
                                            this.lastPattern = 3;
                                        }else{
                                            spawnPatternF();
                                            this.lastPattern = 4;
                                        }
                        } else if(address < 0.6F) {
                            if (this.lastPattern != 4){
                                            spawnPatternF();
                                            this.lastPattern = 4;
                                        }else{
                                            this.lastPattern = 5;
                                            spawnPatternG();
                                        }
                        } else if(address < 0.72F) {
                            if (this.lastPattern != 5){
                                            spawnPatternG();
                                            this.lastPattern = 5;
                                        }else{
                                            spawnPatternH();
                                            this.lastPattern = 6;
                                        }
                        } else if(address < 0.84F) {
                            if (this.lastPattern != 6){
                                            spawnPatternH();
                                            this.lastPattern = 6;
                                        }else{
                                            spawnPatternJ();
                                            this.lastPattern = 0;
                                        }
                        } else if(random.nextBoolean()) {
                            spawnPatternJ();
                        } else {
                            spawnPatternC();
                        }
                    } else if(nextY > -5000F) {
                        if(random.nextBoolean()) {
                            spawnBlockPair(2, 10);
                        } else {
                            spawnSingle();
                        }
                    } else { // a few rows of single platforms, further apart the higher we get
                        // The row gap grows with altitude: a third of viewCenterY (about 79.8)
                        // while nextY is above -10000, half (119.6) down to -20000, 7/8 (209.4)
                        // down to -30000 and a full 239.3 beyond. Two to four mode 1 platforms are
                        // laid at random x.
                        float gapRows = nextY > -10000F ? viewCenterY / 3 : nextY > -20000F ? viewCenterY / 2 : nextY > -30000F ? viewCenterY * 7f / 8f : viewCenterY;
                        int rows = random.nextInt(3) + 2;
                        for(index = 0; index < rows; index++) {
                            MovingPlatform dot = ObjectPools.obtainMovingPlatform(random.nextFloat() * 396F  + 42F, nextY);
                            dot.setMode(1);
                            movingPlatformList.add(dot);
                            nextY -= gapRows;
                        }
                    }
                } else if(address < 0.8F) {
                    address = random.nextFloat();
                    // A balloon 20 above an obstacle at the same x. The gap after it is a full
                    // viewCenterY when the last scored row is more than 3 * viewCenterY back,
                    // otherwise two thirds of it, about 159.5.
                    if (address < 0.2F) { // balloon
                        float xxb = random.nextFloat() * 396F  + 42F;
                        spawnObstacle(xxb, nextY, 0, 0.1F*(1F - heightScale));
                        nextY -= 20F;
                        Balloon ring = ObjectPools.obtainBalloon(xxb, nextY);
                        balloonList.add(ring);

                        if(lastScored - nextY > viewCenterY * 3F) {
                            nextY -= viewCenterY;
                        } else {
                    nextY -= viewCenterY * 2F/3F;
                        }
                    } else if(address < 0.4F) {
                        spawnSingle();
                    } else if(address < 0.5F) {
                        // An obstacle with a Coin 50 above at the same x, then half a viewCenterY.
                        float xxt = random.nextFloat() * 396F  + 42F;
                        spawnObstacle(xxt, nextY, 0, 0.1F*(1F - heightScale));
                        nextY -= 50F;
                        Coin enemy = ObjectPools.obtainCoin(xxt, nextY);
                        coinList.add(enemy);
                        nextY -= viewCenterY * 1F/2F;
                    }
                    else if(nextY < -15000F && address < 0.75F){
                        if(require2 - nextY < 30000F){
                            int roomIndexType = random.nextInt(3);
                            if(roomIndexType == 0){
                                spawnSpring(1);
                            } else if(roomIndexType == 1) {
                                spawnBlockPair(1, 10);
                            } else {
                                spawnSingle();
                            }

                        }else{
                            // The bird piece: a mode 0 platform, a bird 80 above it, obstacles one
                            // and two viewCenterY above the bird with mode 1 odds of 1 -
                            // heightScale and block odds of 0.2, then nextY moves 3 * viewCenterY,
                            // one gap past the second obstacle.
                            require2 = nextY;
                            float xx2b = random.nextFloat() * 396F  + 42F;
                            MovingPlatform dot = ObjectPools.obtainMovingPlatform(xx2b, nextY);
                            dot.setMode(0);
                            movingPlatformList.add(dot);

                            nextY -= 80F;
                            Bird enemy = ObjectPools.obtainBird(xx2b, nextY);
                            birdList.add(enemy);

                            xx2b = random.nextFloat() * 396F  + 42F;
                            spawnObstacle(xx2b, nextY - viewCenterY, 1 - heightScale, 0.2f);
                            xx2b = random.nextFloat() * 396F  + 42F;
                            spawnObstacle(xx2b, nextY - 2F*viewCenterY, 1 - heightScale, 0.2f);
                            nextY -= 3F * viewCenterY;
                        }
                    }
                    else {
                        spawnSpring(2);
                    }
                } else if(random.nextFloat() < 0.75F) {
                    if(nextY > -9000F) {
                        spawnPattern(2, 20);
                    } else if(nextY > -12000F) {
                        spawnSection(3, 50);
                    } else if(nextY > -18000F) {
                        spawnSection(2, 30);
                    } else if(nextY > -22000F) {
                        spawnPattern(3, 50);
                    } else {
                        spawnSection(2, 60);
                    }
                } else if(nextY > -10000F) {
                    if(random.nextBoolean()) {
                        // Between -4000 and -10000 this stacks a spring or block pair with two
                        // segments, each followed by an extra viewCenterY gap; while nextY is
                        // above -4000 nothing is placed here.
                        if(nextY <= -4000F) {
                                if(random.nextBoolean()) spawnSpring(1);
                                else spawnBlockPair(1, -10);
                                    spawnSegment(true);
                                                    nextY -= viewCenterY;
                                                    spawnSegment(true);
                                nextY -= viewCenterY;
                        }
                    } else if(lastClusterY - nextY < 6000F) { 
                        int roomIndexType = random.nextInt(3);
                        if(roomIndexType == 0){
                            spawnSpring(1);
                        } else if(roomIndexType == 1) {
                            spawnBlockPair(1, 10);
                        } else {
                            spawnSingle();
                        }
                    } else {
                        // The four-step run counts as a cluster for the 6000 spacing shared with
                        // spawnSection. Each step is a spring or block pair, then an obstacle 3/4
                        // viewCenterY above the moved cursor, then 1.5 * viewCenterY more.
                        lastClusterY = nextY;
                        for(int i = 0; i < 4; i++) {
                            if(random.nextBoolean()) {
                                spawnSpring(1);
                            } else {
                                spawnBlockPair(1, -10);
                            }
                            spawnObstacle(random.nextFloat() * 396F  + 42F, nextY - viewCenterY * 0.75F, 0.8F, 0.3F);
                            nextY -= viewCenterY * 1.5F;
                        }
                    }
                }

                // Closing filler for every normal pass; its flag is true, so heightScale drops on
                // each of them.
                spawnSegment(true);
            }
        }

        // entity update loop
        long current = System.currentTimeMillis();

        // Every list below is updated once per frame with the full elapsed and culled at cullY,
        // walked with the same last and removeAt form as in update; particles.update receives
        // cullY as well.
        particles.update(elapsed, cullY);
           index = movingPlatformList.head;
           int last  = -1;
           while(index != -1) {
               MovingPlatform obstacle = (MovingPlatform)movingPlatformList.get(index);
               obstacle.update(elapsed);
               // dispose of this as it has gone far off screen
               if(obstacle.bounds.y > cullY) {
                   index = movingPlatformList.removeAt(last, index);
                   ObjectPools.release(obstacle);
               } else {
                   last  = index;
                   index = movingPlatformList.next(last);
               }
           }

                        index = bouncePlatformList.head;
                        last = -1;
                        while(index != -1) {
                            BouncePlatform row = (BouncePlatform)bouncePlatformList.get(index);
                            row.update(elapsed);
                            if(row.bounds.y > cullY) {
                                index = bouncePlatformList.removeAt(last, index);
                                ObjectPools.release(row);
                            } else {
                                last = index;
                                index = bouncePlatformList.next(last);
                            }
                        }

                        index = slidingPlatformList.head;
                        last = -1;
                        while(index != -1) {
                            SlidingPlatform obs = (SlidingPlatform)slidingPlatformList.get(index);
                            obs.update(elapsed);
                            // Sliding platforms are also released once expired, even when still on
                            // screen.
                            if(obs.bounds.y > cullY || obs.expired) {
                                index = slidingPlatformList.removeAt(last, index);
                                ObjectPools.release(obs);
                            } else {
                                last = index;
                                index = slidingPlatformList.next(last);
                            }
                        }

                        index = movingPlatform2List.head;
                        last = -1;
                        while(index != -1) {
                            MovingPlatform2 obs = (MovingPlatform2)movingPlatform2List.get(index);
                            obs.update(elapsed);
                            if(obs.bounds.y > cullY) {
                                index = movingPlatform2List.removeAt(last, index);
                                ObjectPools.release(obs);
                            } else {
                                last = index;
                                index = movingPlatform2List.next(last);
                            }
                        }

                        index = brokenPlatformList.head;
                        last = -1;
                        while(index != -1) {
                            BrokenPlatform obs = (BrokenPlatform)brokenPlatformList.get(index);
                            obs.update(elapsed);
                            // Broken platforms are also released once stopped, which happens on
                            // the first contact in the collision checks below, so a touched one is
                            // gone on the next frame.
                            if(obs.bounds.y > cullY || obs.stopped) {
                            index = brokenPlatformList.removeAt(last, index);
                                ObjectPools.release(obs);
                            } else {
                                last = index;
                                index = brokenPlatformList.next(last);
                            }
                        }

                        index = enemyList.head;
                        last = -1;
                        while(index != -1) {
                        Enemy obs = (Enemy)enemyList.get(index);
                        obs.update(elapsed);
                        if(obs.bounds.y > cullY) {
                        index = enemyList.removeAt(last, index);
                        ObjectPools.release(obs);
                        } else {
                        last = index;
                        index = enemyList.next(last);
                        }
                        }

                        index = wormList.head;
                        last = -1;
                        while(index != -1) {
                            Worm obs = (Worm)wormList.get(index);
                            obs.update(elapsed);
                            // A worm marked finished by a contact is released here on the next
                            // frame.
                            if(obs.finished || obs.bounds.y > cullY) {
                                index = wormList.removeAt(last, index);
                                ObjectPools.release(obs);
                            } else {
                                last = index;
                                index = wormList.next(last);
                            }
                        }

                                index = cloudList.head;
                                last = -1;
                                while(index != -1) {
                                    Cloud pillarOb = (Cloud)cloudList.get(index);
                                    pillarOb.update(elapsed);
                                    // Each cloud adds three particles every frame, spread over x
                                    // from position.x - 56 to position.x + 56, with horizontal
                                    // speed in [-1.5, 1.5) and vertical speed in (-2, 0], last
                                    // argument 0.3.
                                    float px = pillarOb.position.x - 56;
                                    float py = pillarOb.position.y;
                                    for(int i=0; i<3; i++) {
                                        particles.spawn(px + (random.nextFloat() * 112), py, 3 * (random.nextFloat() - 0.5F), 2 * -random.nextFloat(), 0.3F);
                                    }
                                    if(pillarOb.bounds.y > cullY) {
                                        index = cloudList.removeAt(last, index);
                                        ObjectPools.release(pillarOb);
                                    } else {
                                        last = index;
                                        index = cloudList.next(last);
                                    }
                                }

                                        last = -1;
                                        // visible becomes true when any ghost's bounds.y lies less
                                        // than 900 above cameraY, or anywhere below it; after the
                                        // loop it drives effect 23, throttled to once per 1500 ms
                                        // and only before game over.
                                        boolean visible = false;
                                            index = ghostList.head;
                                            while(index != -1) {
                                                Ghost line = (Ghost)ghostList.get(index);
                                                line.update(elapsed);
                                                if(line.bounds.y - cameraY > -900F) {
                                                    visible = true;
                                                }
                                                if(line.bounds.y > cullY) {
                                                    index = ghostList.removeAt(last, index);
                                                    ObjectPools.release(line);
                                                } else {
                                                    last = index;
                                                    index = ghostList.next(last);
                                                }
                                                                }
                                            if(!gameOver && visible) {
                                                if (current - lastHintTime > 1500L) {
                                                    SoundManager.getInstance().playEffect(23);
                                                    lastHintTime = current;
                                                }
                                            }

                                                index = flyerList.head;
                                                last = -1;
                                                while(index != -1) {
                                                    Flyer saucer = (Flyer)flyerList.get(index);
                                                    saucer.update(elapsed);
                                                    if(saucer.bounds.y > cullY) {
                                                        index = flyerList.removeAt(last, index);
                                                        ObjectPools.release(saucer);
                                                    } else {
                                                        last = index;
                                                        index = flyerList.next(last);
                                                    }
                                                }

                                                        index = platformList.head;
                                                        last = -1;
                                                        while(index != -1) {
                                                            Platform pad = (Platform)platformList.get(index);
                                                            pad.update(elapsed);
                                                            if(pad.bounds.y > cullY) {
                                                                index = platformList.removeAt(last, index);
                                                                ObjectPools.release(pad);
                                                            } else {
                                                                last = index;
                                                                index = platformList.next(last);
                                                            }
                                                        }

                                                                index = coinList.head;
                                                                last = -1;
                                                                while(index != -1) {
                                                                    Coin enemy = (Coin)coinList.get(index);
                                                                    enemy.update(elapsed);
                                                                    // dispose of this as it has gone far off screen
                                                                    if(enemy.bounds.y > cullY || enemy.collected) {
                                                                        index = coinList.removeAt(last, index);
                                                                        ObjectPools.release(enemy);
                                                                    } else {
                                                                        last  = index;
                                                                        index = coinList.next(last);
                                                                    }
                                                                }
            index = balloonList.head;
            last = -1;
            while(index != -1) {
                Balloon ring = (Balloon)balloonList.get(index);
                ring.update(elapsed);
                if(ring.bounds.y > cullY) {
                    index = balloonList.removeAt(last, index);
                    ObjectPools.release(ring);
                } else {
                    last = index;
                    index = balloonList.next(last);
                }
            }

            index = birdList.head;
            last = -1;
            while(index != -1) {
                Bird bird = (Bird)birdList.get(index);
                bird.update(elapsed);
                if(bird.bounds.y > cullY) {
                    index = birdList.removeAt(last, index);
                    ObjectPools.release(bird);
                } else {
                    last = index;
                    index = birdList.next(last);
                }
            }

            // The spring loop reuses visible with an 800 range and effect 17, on its own 1500 ms
            // throttle.
            visible = false;
            last = -1;
            index = springList.head;
            while(index != -1) {
                Spring cannon = (Spring)springList.get(index);
                cannon.image.update(elapsed);
                if(cannon.bounds.y - cameraY > -800F) {
                    visible = true;
                }
                // Springs are culled from position.y - 43 rather than bounds.y, and only their
                // image is updated here, not the spring itself.
                if(cannon.position.y - 43F > cullY) {
                    index = springList.removeAt(last, index);
                    ObjectPools.release(cannon);
                } else {
                    last = index;
                    index = springList.next(last);
                }
            }
            if(!gameOver && visible) {
                if (current - lastWarnTime > 1500L) {
                    SoundManager.getInstance().playEffect(17);
                    lastWarnTime = current;
                }
            }

            index = batList.head;
            last = -1;
            while(index != -1) {
                Bat tramp = (Bat)batList.get(index);
                tramp.update(elapsed);
                if(tramp.bounds.y > cullY) {
                    index = batList.removeAt(last, index);
                    ObjectPools.release(tramp);
                } else {
                    last = index;
                    index = batList.next(last);
                }
            }

            index = orcList.head;
            last = -1;
            while(index != -1) {
                Orc enemy = (Orc)orcList.get(index);
                enemy.update(elapsed);
                if(enemy.bounds.y > cullY) {
                    index = orcList.removeAt(last, index);
                    ObjectPools.release(enemy);
                } else {
                    last = index;
                    index = orcList.next(last);
                }
            }

            index = beeList.head;
            last = -1;
            while(index != -1) {
                Bee enemy = (Bee)beeList.get(index);
                enemy.update(elapsed);
                if(enemy.bounds.y > cullY) {
                    index = beeList.removeAt(last, index);
                    ObjectPools.release(enemy);
                } else {
                    last = index;
                    index = beeList.next(last);
                }
            }

            // horizontal speed from device input
            player.velocity.x = 20F * DoodleGlobals.input.getTilt();

        // game over once the player drops below the screen
        if(!gameOver) {
            // This is the same line as cullY, 400 below cameraY; effect 8 plays unless the player
            // is in state 3.
            if(player.position.y > cameraY + 400F) {
                gameOver = true;

                if(player.state != 3) {
                    SoundManager.getInstance().playEffect(8);
                }
            }
        }

        // A new threshold between 10000 and 30000 ms is drawn on every call, so effect 5 or 6
        // plays no sooner than 10 s and no later than 30 s after the previous one.
        if(current - lastAmbientTime > 10000F + 20000F * random.nextFloat()) {
            if(random.nextBoolean()) {
                SoundManager.getInstance().playEffect(5);
            } else {
                SoundManager.getInstance().playEffect(6);
            }

            lastAmbientTime = current;
        }

        // States 3, 10 and 11 step the player once, with no contact checks at all.
        if(player.state == 3 || player.state == 10 || player.state == 11) {
            player.step(elapsed);
        }

        // the balloon follows the player
        else if(player.state == 4) {
            // In state 4 the balloon rides 17 below the player's position, and in states 7 to 9
            // the bird is pinned to it. Both rely on currentBalloon or currentBird having been set
            // by an earlier contact.
            player.step(elapsed);
            // The balloon's bounds are rebuilt from the new position: left edge 26 left of the
            // player's x and top edge 1 below the player's y (17 - 16).
            Balloon ring = currentBalloon;
            ring.position.set(player.position.x, player.position.y + 17F);
            ring.bounds.x = player.position.x - 26F;
            ring.bounds.y = player.position.y + 17F - 16F;
        } else if(player.state == 7 || player.state == 8 || player.state == 9) {
            // the bird follows the player
            player.step(elapsed);
            Bird enemy = currentBird;
            enemy.position.set(player.position.x, player.position.y);
            // The bird's bounds start 25 left of the player's x and 40 above the player's y.
            enemy.bounds.x = player.position.x - 25F;
            enemy.bounds.y = player.position.y - 40F;
        } else {
            // move in six sub-steps so that fast movement does not skip collisions
            float d = elapsed * 1f / 6f;
            // Example: elapsed 30 gives d of 5, six sub-steps of 5 ms; a 12 ms frame gives 2 per
            // sub-step.
            for(int i = 0; i < 6; i++) {
                player.step(d);

                // consumed is cleared per sub-step, so at most one consuming contact is handled in
                // each. Coins, bounce platforms, Platform landings, grounded ghost hits and
                // springs never set it, so they can happen alongside another contact.
                consumed = false;

                        // Only the first uncollected coin touched in a sub-step is taken; it calls
                        // beginPhase, and the collected coin is released by the coin loop in the
                        // next frame.
                        for(index = coinList.head; index != -1; index = coinList.next(index)) {
                            Coin enemy = (Coin)coinList.get(index);
                            if(!enemy.collected && RectCollision.intersects(player.bounds, enemy.bounds)) {
                                SoundManager.getInstance().playEffect(22);
                                player.beginPhase();
                                enemy.collected = true;
                                break;
                            }
                        }

                // Dots, darts, spikers, saws, rocks and linked pieces are tested only when
                // velocity.y is at least 10. Below that, only birds can be caught. grounded
                // carries this result into the launcher checks further down.
                if(player.velocity.y < 10F) {
                    grounded = false;
                    checkEnemyHit();
                } else {
                    grounded = true;

                            // Every unlaunched bounce platform overlapping in this sub-step is
                            // launched with effect 24; the loop has no break and does not set
                            // consumed, so the platform checks after it still run.
                            for(index = bouncePlatformList.head; index != -1; index = bouncePlatformList.next(index)) {
                                BouncePlatform arrow = (BouncePlatform)bouncePlatformList.get(index);
                                if(!arrow.launched && RectCollision.intersects(player.bounds, arrow.bounds)) {
                                    SoundManager.getInstance().playEffect(24);
                                    arrow.launch();
                                }
                            }

                    if(!consumed) {
                        // Touching any moving platform while velocity.y is 10 or more makes the
                        // player jumpUp with effect 18; only the first in list order counts.
                        for(index = movingPlatformList.head; index != -1; index = movingPlatformList.next(index)) {
                            MovingPlatform obstacle = (MovingPlatform)movingPlatformList.get(index);
                            if(RectCollision.intersects(player.bounds, obstacle.bounds)) {
                                SoundManager.getInstance().playEffect(18);
                                player.jumpUp();
                                consumed = true;
                                break;
                            }
                        }
                    }

                                        if(!consumed) {
                                            for(index = slidingPlatformList.head; index != -1; index = slidingPlatformList.next(index)) {
                                        SlidingPlatform obstacle = (SlidingPlatform)slidingPlatformList.get(index);
                                        // Sliding platforms, MovingPlatform2 and broken platforms
                                        // each work once: launched or stopped is set on contact,
                                        // and later overlaps are ignored.
                                        if(!obstacle.launched && RectCollision.intersects(obstacle.bounds, player.bounds)) {
                                            SoundManager.getInstance().playEffect(21);
                                            player.jumpUp();
                                            obstacle.launch();
                                            consumed = true;
                                            break;
                                            }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = movingPlatform2List.head; index != -1; index = movingPlatform2List.next(index)) {
                                        MovingPlatform2 obstacle = (MovingPlatform2)movingPlatform2List.get(index);
                                        // A stopped MovingPlatform2 is also given velocity (0,
                                        // 20).
                                        if(!obstacle.stopped && RectCollision.intersects(obstacle.bounds, player.bounds)) {
                                            SoundManager.getInstance().playEffect(20);
                                            player.jumpUp();
                                            obstacle.stopped = true;
                                            obstacle.velocity.set(0, 20);
                                            consumed = true;
                                            break;
                                            }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = brokenPlatformList.head; index != -1; index = brokenPlatformList.next(index)) {
                                        BrokenPlatform obstacle = (BrokenPlatform)brokenPlatformList.get(index);
                                        if(!obstacle.stopped && RectCollision.intersects(obstacle.bounds, player.bounds)) {
                                            SoundManager.getInstance().playEffect(19);
                                            player.jumpUp();
                                            obstacle.stopped = true;
                                            consumed = true;
                                            break;
                                            }
                                        }
                                        }

                                            if(!consumed) {
                                                // the side edges of a rock bounce the player, its middle breaks it
                                            for(index = cloudList.head; index != -1; index = cloudList.next(index)) {
                                        Cloud obstacle = (Cloud)cloudList.get(index);
                                        if(!obstacle.vanished) {
                                                // The edge bounds are tested before the middle, so
                                                // touching both counts as an edge. A middle hit adds
                                                // to obstacleCounts[4] and pickupCounts[0], reports
                                                // achievement id 1, calls dive and vanishes the
                                                // cloud.
                                                if (RectCollision.intersects(obstacle.leftBounds, player.bounds) || RectCollision.intersects(obstacle.rightBounds, player.bounds)){
                                                            player.jumpUp();
                                                            consumed = true;
                                                            break;
                                    }
                                            if(RectCollision.intersects(obstacle.bounds, player.bounds)) {
                                                SoundManager.getInstance().playEffect(14);
                                                obstacleCounts[4]++;
                                                pickupCounts[0]++;
                                                AchievementManager.getInstance().onHitCount(1);
                                                player.dive();
                                                obstacle.vanish();
                                                consumed = true;
                                                break;
                                                }
                                            }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = enemyList.head; index != -1; index = enemyList.next(index)) {
                                        Enemy obstacle = (Enemy)enemyList.get(index);
                                        // A stomped Enemy adds to pickupCounts[5], reports id 6,
                                        // is killed and makes the player hop.
                                        if(!obstacle.hit && RectCollision.intersects(obstacle.bounds, player.bounds)) {
                                            SoundManager.getInstance().playEffect(13);
                                            pickupCounts[5]++;
                                            AchievementManager.getInstance().onHitCount(6);
                                            obstacle.kill();
                                            player.hop();
                                            consumed = true;
                                            break;
                                        }
                                        }
                                        }

                    if(!consumed) {
                    // Birds come last in this branch, so a bird overlapping any of the pieces
                    // above is ignored in that sub-step.
                    checkEnemyHit();
                    }
                }

                if(!consumed) {
                    // This loop has no break, so every untouched ring overlapping in the same
                    // sub-step is inflated, and currentBalloon ends as the last of them.
                    for(index = balloonList.head; index != -1; index = balloonList.next(index)) {
                        Balloon ring = (Balloon)balloonList.get(index);
                        // Only balloons in state 0 count; each one inflated adds to
                        // obstacleCounts[3] and pickupCounts[1], reports id 2 and calls rise on
                        // the player.
                        if(ring.state == 0
                        && RectCollision.intersects(ring.bounds, player.bounds)) {
                            SoundManager.getInstance().playEffect(4);
                            obstacleCounts[3]++;
                            pickupCounts[1]++;
                            AchievementManager.getInstance().onHitCount(2);
                            player.rise();
                            ring.inflate();
                            currentBalloon = ring;
                            consumed = true;
                        }
                    }
                }

                if(!consumed) {
                    // With the phase idle, grounded picks the outcome for each creature: at
                    // velocity.y of 10 or more the player launches it with jumpMid, below that the
                    // player lands on it. Otherwise only launching contacts are tested, and flyers
                    // can then be hit on either their bounds or their hitbox.
                    if(player.isPhaseIdle()) {

                                            if(!consumed && grounded) {
                                            // Landing on a Platform is tested only when grounded
                                            // and does not set consumed, so the creature checks
                                            // after it can still fire in the same sub-step.
                                            for(index = platformList.head; index != -1; index = platformList.next(index)) {
                                        Platform pad = (Platform)platformList.get(index);
                                        if(RectCollision.intersects(pad.bounds, player.bounds)) {
                                            SoundManager.getInstance().playEffect(8);
                                            player.land();
                                            break;
                                            }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = flyerList.head; index != -1; index = flyerList.next(index)) {
                                        Flyer saucer = (Flyer)flyerList.get(index);
                                        if (!saucer.launched){
                                            if(grounded){
                                                // A launching hit on a flyer uses its hitbox while a
                                                // landing uses its bounds; a hit adds to
                                                // obstacleCounts[2] and pickupCounts[3] and reports
                                                // id 4.
                                                if(RectCollision.intersects(saucer.hitbox, player.bounds)) {
                                            SoundManager.getInstance().playEffect(2);
                                            obstacleCounts[2]++;
                                                pickupCounts[3] ++;
                                                    AchievementManager.getInstance().onHitCount(4);
                                            player.jumpMid();
                                            consumed = true;
                                            saucer.launch();
                                            break;
                                            }
                                            }else{
                                                if(RectCollision.intersects(saucer.bounds, player.bounds)) {
                                                        SoundManager.getInstance().playEffect(8);
                                                        player.land();
                                                        consumed = true;
                                                        break;
                                                    }
                                            }
                                        }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = batList.head; index != -1; index = batList.next(index)) {
                                        Bat tramp = (Bat)batList.get(index);
                                        if (!tramp.launched){
                                            if(grounded){
                                                // Bats, orcs and bees count only in
                                                // obstacleCounts[2], with no pickup counter or
                                                // achievement call, and each plays its own effect:
                                                // 3, 1 and 26.
                                                if(RectCollision.intersects(tramp.bounds, player.bounds)) {
                                            SoundManager.getInstance().playEffect(3);
                                            obstacleCounts[2]++;
                                            player.jumpMid();
                                            tramp.launch();
                                            consumed = true;
                                            break;
                                            }
                                            }else{
                                                if(RectCollision.intersects(tramp.bounds, player.bounds)) {
                                                        SoundManager.getInstance().playEffect(8);
                                                        player.land();
                                                        consumed = true;
                                                        break;
                                                    }
                                            }
                                        }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = orcList.head; index != -1; index = orcList.next(index)) {
                                        Orc enemy = (Orc)orcList.get(index);
                                        if(!enemy.launched) {
                                            if(grounded){
                                                if(RectCollision.intersects(player.bounds, enemy.bounds)) {
                                            SoundManager.getInstance().playEffect(1);
                                            obstacleCounts[2]++;
                                            player.jumpMid();
                                            enemy.launch();
                                            consumed = true;
                                            break;
                                            }
                                            }else{
                                                if(RectCollision.intersects(player.bounds, enemy.bounds)) {
                                                        SoundManager.getInstance().playEffect(8);
                                                        player.land();
                                                        consumed = true;
                                                        break;
                                                    }
                                            }
                                        }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = beeList.head; index != -1; index = beeList.next(index)) {
                                        Bee enemy = (Bee)beeList.get(index);
                                        if(!enemy.launched) {
                                            if(grounded){
                                                if(RectCollision.intersects(player.bounds, enemy.bounds)) {
                                            SoundManager.getInstance().playEffect(26);
                                            obstacleCounts[2]++;
                                            player.jumpMid();
                                            enemy.launch();
                                            consumed = true;
                                            break;
                                            }
                                            }else{
                                                if(RectCollision.intersects(player.bounds, enemy.bounds)) {
                                                        SoundManager.getInstance().playEffect(8);
                                                        player.land();
                                                        consumed = true;
                                                        break;
                                                    }
                                            }
                                        }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = ghostList.head; index != -1; index = ghostList.next(index)) {
                                        Ghost line = (Ghost)ghostList.get(index);
                                        if(!line.vanishing) {
                                            if(grounded){
                                                // A grounded ghost hit starts its vanish and adds to
                                                // obstacleCounts[2] and pickupCounts[4] with id 5,
                                                // but leaves consumed false, so springs and worms
                                                // can still act in this sub-step.
                                                if(RectCollision.intersects(line.bounds, player.bounds)) {
                                                        SoundManager.getInstance().playEffect(25);
                                                        obstacleCounts[2] ++;
                                                        pickupCounts[4] ++;
                                                            AchievementManager.getInstance().onHitCount(5);
                                                        player.jumpMid();
                                                        line.startVanish();
                                                        break;
                                            }
                                            }else{
                                                if(RectCollision.intersects(line.bounds, player.bounds)) {
                                                        SoundManager.getInstance().playEffect(8);
                                                        consumed = true;
                                                        player.land();
                                                        break;
                                                    }
                                            }
                                        }
                                        }
                                        }

                                            if(!consumed) {
                                            for(index = springList.head; index != -1; index = springList.next(index)) {
                                        Spring cannon = (Spring)springList.get(index);
                                        // Touching a spring aims the player at the spring's
                                        // position with effect 8; consumed stays false, so the
                                        // remaining sub-steps continue.
                                        if(RectCollision.intersects(player.bounds, cannon.bounds)) {
                                            SoundManager.getInstance().playEffect(8);
                                            player.aimAt(cannon.position.x, cannon.position.y);
                                            break;
                                            }
                                        }
                                        }

                    } else {
                            // Same counters, effects and outcomes as the idle branch, but every
                            // check needs grounded and none of them lands the player.
                            if(!consumed && grounded) {
                                            for(index = flyerList.head; index != -1; index = flyerList.next(index)) {
                                        Flyer saucer = (Flyer)flyerList.get(index);
                                        if(!saucer.launched
                                        && (RectCollision.intersects(saucer.bounds, player.bounds)
                                            || RectCollision.intersects(saucer.hitbox, player.bounds))) {
                                            SoundManager.getInstance().playEffect(2);
                                            obstacleCounts[2]++;
                                            pickupCounts[3] ++;
                                                    AchievementManager.getInstance().onHitCount(4);
                                    player.jumpMid();
                                    consumed = true;
                                    saucer.launch();
                                            break;
                                            }
                                            }
                                            }

                                if(!consumed && grounded) {
                                            for(index = batList.head; index != -1; index = batList.next(index)) {
                                        Bat tramp = (Bat)batList.get(index);
                                        if (!tramp.launched){
                                        if(RectCollision.intersects(player.bounds, tramp.bounds)) {
                                    SoundManager.getInstance().playEffect(3);
                                    obstacleCounts[2]++;
                                    player.jumpMid();
                                    tramp.launch();
                                    consumed = true;
                                    break;
                                        }
                                        }
                                        }
                                        }

                                if(!consumed && grounded) {
                                            for(index = orcList.head; index != -1; index = orcList.next(index)) {
                                        Orc enemy = (Orc)orcList.get(index);
                                        if(!enemy.launched) {
                                        if(RectCollision.intersects(player.bounds, enemy.bounds)) {
                                    SoundManager.getInstance().playEffect(1);
                                    obstacleCounts[2]++;
                                    player.jumpMid();
                                    enemy.launch();
                                    consumed = true;
                                    break;
                                        }
                                        }
                                        }
                                        }

                                if(!consumed && grounded) {
                                            for(index = beeList.head; index != -1; index = beeList.next(index)) {
                                        Bee enemy = (Bee)beeList.get(index);
                                        if(!enemy.launched) {
                                        if(RectCollision.intersects(player.bounds, enemy.bounds)) {
                                    SoundManager.getInstance().playEffect(26);
                                    obstacleCounts[2]++;
                                    player.jumpMid();
                                    enemy.launch();
                                    consumed = true;
                                    break;
                                        }
                                        }
                                        }
                                        }

                                if(!consumed && grounded) {
                                            for(index = ghostList.head; index != -1; index = ghostList.next(index)) {
                                        Ghost line = (Ghost)ghostList.get(index);
                                        if(!line.vanishing) {
                                        if(RectCollision.intersects(player.bounds, line.bounds)) {
                                    SoundManager.getInstance().playEffect(25);
                                    obstacleCounts[2] ++;
                                    pickupCounts[4] ++;
                                                            AchievementManager.getInstance().onHitCount(5);
                                    player.jumpMid();
                                        line.startVanish();
                                    break;
                                        }
                                        }
                                        }
                                        }
                    }
                }

                        if(!consumed) {
                            for(index = wormList.head; index != -1; index = wormList.next(index)) {
                                Worm obstacle = (Worm)wormList.get(index);
                                // Worms are tested whichever branch ran. A touched worm is marked
                                // finished, adds to obstacleCounts[1] and pickupCounts[2] with id
                                // 3, and makes the player bounceBack.
                                if(!obstacle.finished && RectCollision.intersects(obstacle.bounds, player.bounds)) {
                                    SoundManager.getInstance().playEffect(15);
                                    obstacleCounts[1]++;
                                    pickupCounts[2]++;
                                AchievementManager.getInstance().onHitCount(3);
                                    player.bounceBack();
                                    consumed = true;
                                    obstacle.finished = true;
                                    break;
                                }
                            }
                        }

                // Example: a contact at i = 2 has used three sub-steps, so the player steps 3 * d
                // more and the total stays at six; that remainder gets no contact checks.
                if(consumed) {
                    // finish the remaining sub-steps at once
                    player.step(d * (5 - i));
                    break;
                }
            }

        }

        // Touching the nest counts only while velocity.y is positive. The check below also ends
        // the level once the player climbs past the nest.
        if(finishSpawned && finishLine != null) {
            // finish line reached
            if(player.velocity.y > 0F && RectCollision.intersects(player.bounds, finishLine.bounds)) {
                // Finishing plays effect 12 and sets both levelEnded and gameOver, after which
                // update no longer moves the player.
                SoundManager.getInstance().playEffect(12);
                levelEnded = true;
                gameOver = true;
            }
        }

        // Runs once per frame after all stepping, whichever branch moved the player.
        player.update(elapsed);

        // bounds checking and world scrolling
        if(player.position.y + 100F < cameraY) {
            // The camera keeps the player at least 100 below its top and never moves back down,
            // and cullY follows it. Height is (680 - cullY) / 3 with integer division: a player at
            // y -1000 puts cameraY at -900, cullY at -500 and height at 393.
            cameraY = player.position.y + 100F;
            cullY   = cameraY + 400F;

            // calculate the actual height
            index = (int)(680f - cullY) / 3;
            if(height < index) {
                height = index;
                obstacleCounts[0] = index;

                // Reported once per round: heightReported blocks later calls, and setLevel sets it
                // ahead of time in mode 0.
                if(!heightReported && height > GameSettings.clampScore(0)) {
                    heightReported = true;
                    if(listener != null) {
                        listener.update();
                    }
                }
            }
        }

        // finish line logic --- did the player pass above the finish line?
        if(finishSpawned && player.position.y + 100F < fallStartY)
        {
            // Fires once the player's y is more than 100 above the nest's y, whether or not the
            // nest was touched.
            gameOver = true;
            levelEnded = true;
            SoundManager.getInstance().playEffect(12);
        }

        // mode 1: end the level once the mission requirement is met
        if(!thresholdActive && mode == 1) {
            // Tested every frame in mode 1; Missions decides from this instance and levelIndex.
            if(Missions.getInstance().meetsRequirement(this, levelIndex)) {
                gameOver = true;
                levelEnded = true;
                SoundManager.getInstance().playEffect(12);
            }
        }

        // Clearing happens after the follow branches above, so the captured balloon or bird is
        // still set for this frame's uses.
        if(currentBalloon != null && currentBalloon.released) {
            currentBalloon = null;
        }

        if(currentBird != null && currentBird.released) {
            currentBird = null;
        }

        // platform speed grows with height, capped at 4
                if(height < 24000) {
                    // Example: height 12000 gives speed 3 in modes other than 2 and 2.5 in mode 2.
                    // Modes other than 2 reach 4 at 18000; from 24000 on, the speed is held at 4.
                    if(mode != 2) {
                MovingPlatform.speed = Math.min(4f, 1f + height * 1f / 6000f);
                    }else{
                // Mode 2 has no min, but below 24000 its value stays under 4: 1 + 23999 / 8000 is
                // about 3.9999.
                MovingPlatform.speed = 1f + height * 1f / 8000f;
                    }
            } else {
            MovingPlatform.speed = 4f;
        }
    }
}
