/*
 * Runs a two-fighter fighting game on a 128×128 area of a full-screen canvas. A background thread
 * calls tick every 150 ms, which turns keys, combo sequences and AI choices into per-side input
 * bits, steps each actor's action handler, pushes the fighters apart and resolves hits; then the
 * thread asks for a repaint, and paint draws whichever screen gameState selects, moving menus and
 * timers forward as it goes. Actors are ten slots of parallel arrays, linked onto two doubly
 * linked lists plus a free list; in battle the fighters sit on list 0 and effects and projectiles
 * on list 1. Handlers take currentActor as an implicit argument and fill per-tick attacker,
 * receiver and draw lists, which resolveHits and drawActors read afterwards. Poses, boxes and
 * timing come from an integer script table loaded from a resource, positions and speeds are 16.16
 * fixed point, and rankings and a saved survival run persist as 21 integers in a record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every per-actor array has ten entries indexed by the slot that spawnActor hands out. A slot's
 * entries only mean something while the slot is linked on list 0 or 1.
 */
final class BattleCanvas extends FullCanvas implements Runnable {
   /**
    * Screen position of the view's top-left corner, (screen size − 128) >> 1 on each axis, so a
    * 176-pixel-wide screen gives originX 24. drawLine, drawLoading, clearWhite and the text clip
    * rectangles add it.
    */
   int originY;
   int originX;
   /**
    * Records whether player one stood to the right of player two the last time resolveSideSwap
    * settled their order. While neither current frame carries flag 0x800, the fighters are held to
    * the order this value records.
    */
   boolean swapped;
   /**
    * Status bits set by game logic rather than by script frames. 2 buffers a chain input; 4 stops
    * a hit box from landing again until the state changes; 8 marks a frozen victim whose wall
    * clamp shoves its opponent instead; 0x10 on a fighter means its projectile is out; 0x20 marks
    * a projectile. 0x40 is set when the opponent runs addToAttackers within 50 px or has a
    * projectile in flight.
    */
   int[] actorBits;
   /**
    * Flags of the frame animate last read (the word after its tick count), plus bit 1 once the
    * script reaches its -1 end marker. Bits tested: 1 ended, 4 joins attackers, 8 joins receivers,
    * 0x10 trigger frame, 0x20 skips push separation, 0x40 guarding, 0x80 hits once, 0x100 special
    * cancel, 0x200 cancels and 0x400 reflects projectiles, 0x800 lets fighters cross.
    */
   int[] actorFlags;
   /**
    * run keeps looping while this is non-null; stopThread clears it so the loop ends after its
    * current pass.
    */
   Thread gameThread;
   /**
    * Head of the free-slot chain, linked through nextLink and prevLink, or -1 when all slots are
    * taken.
    */
   int freeSlot;
   int[] sideScores;
   /**
    * When true, finishGame returns before the ranking step; both confirm paths of state 29 set it
    * false.
    */
   boolean skipHighScore;
   /**
    * Slots queued by addToDrawList during the current tick; drawActors sorts the first drawCount
    * entries in place by drawDepth.
    */
   int[] drawOrder;
   /**
    * Ticks since the current fight began, reset when the round intro countdown of state 16 ends;
    * state 23 turns it into the survival health bonus.
    */
   int tickCount;
   /**
    * 0 faces right (toward larger x) and 1 faces left. Script x offsets, speeds and box x values
    * are written for facing 0 and mirrored for 1.
    */
   int[] facing;
   boolean[] sideEnabled;
   /**
    * Boxes A and B are the scratch operands of boxesOverlap. separateFighters and resolveHits fill
    * them with view-pixel rectangles just before each test, and resolveHits reads box A again
    * afterwards to place sparks.
    */
   int boxBY;
   int boxBX;
   int boxBW;
   /**
    * Slot indices of the two fighters, set when they are spawned; drawStage, drawHud, tick,
    * resolveSideSwap and separateFighters index with them directly.
    */
   int playerTwo;
   int playerOne;
   /**
    * Body (hurt) box of each actor relative to its position, loaded by the -3 script command and
    * mirrored for facing 1 when resolveHits tests hit boxes against it.
    */
   int[] bodyW;
   Font font;
   int spareValue;
   /**
    * Hit box loaded by the -4 script command, relative to the actor and mirrored like the body
    * box.
    */
   int[] hitH;
   /**
    * Health as the HUD shows it. drawHud lowers it by one per paint toward health and draws the
    * gap as a red trail, so a 10-point hit drains over 10 paints.
    */
   int[] shownHealth;
   int[] hitW;
   /**
    * Fights won in the current run. State 23 adds one per win, state 26 uses it as the column of
    * the single-player opponent table, and computer attackers add wins >> 2 to their damage.
    */
   int wins;
   /**
    * Flat integer animation scripts parsed from /c4.txt; frameOffsets[role][state] gives where
    * each script starts, and frameValue adds the read position.
    */
   public int[] frameData;
   /**
    * For a frozen fighter (action 10), this gathers the input bits seen during the freeze and
    * hands them back to inputBits when the freeze ends. For a projectile, it is the state taken
    * when it hits or is cancelled.
    */
   int[] resumeState;
   /**
    * Action restored when a hit-stop freeze ends. For a projectile it is the action taken when it
    * hits or is cancelled: 59 fades the wave, 48 removes the fireball.
    */
   int[] resumeAction;
   /**
    * First and last slot of each actor list, -1 when the list is empty; spawnActor appends at the
    * tail and updateActors walks from the head.
    */
   int[] listHead;
   /**
    * Per-action counter or link: freeze ticks left for action 10, hold ticks left for action 36,
    * and for a projectile the slot of the fighter that owns it.
    */
   int[] auxValue;
   /**
    * Incremented by run once per tick after the repaint request; menus test its low bits to blink
    * highlights.
    */
   int frameCounter;
   /**
    * Number of valid entries in drawOrder. tick zeroes it, along with attackerCount and
    * receiverCount, before updateActors refills the three lists.
    */
   int drawCount;
   /**
    * When true in survival mode, state 26 keeps the current opponentRole instead of rolling a
    * random one.
    */
   boolean spawnFixed;
   int[] bodyH;
   int[] listTail;
   /**
    * While true, tick wipes both sides' input after AI has run, so the fighters stand still during
    * the round intro and after a knockout.
    */
   boolean inputLock;
   /**
    * Role of the computer fighter in the next fight, chosen in state 26; it also picks the
    * right-hand portrait, image 7 + role * 2 + 1.
    */
   int opponentRole;
   /**
    * Per-role movement constants in 16.16 fixed point, where 65536 is one pixel. Columns as read
    * by handleMoveInput, handleDashInput and actBackstep: 0 walk, 1 back walk, 2 jump rise, 3 jump
    * sideways, 4 jump gravity, 5 dodge, 6 dash, 7 hop sideways, 8 hop deceleration, 9 backstep
    * drag step, 10 hop rise, 11 hop gravity. Role 0 walks at 262144, which is 4 px per tick.
    */
   public static final int[][] characterStats = new int[][]{
      {262144, 196608, 1310720, 393216, 409600, 589824, 524288, 589824, 98304, 32768, 139264, 114688},
      {262144, 196608, 1310720, 393216, 409600, 589824, 524288, 720896, 278528, 114688, 180224, 147456},
      {327680, 262144, 1507328, 413696, 425984, 589824, 524288, 720896, 131072, 16384, 139264, 139264}};
   /**
    * Role the player picked; it also picks the left-hand portrait, image 7 + role * 2.
    */
   int selectedRole;
   /**
    * Three sprite frame ids per actor from the current script frame, drawn in order A, B, C by
    * drawActors; -1 draws nothing for that layer.
    */
   int[] frameIdA;
   /**
    * Persistent values, 21 in all. Slots 0 to 9 are ranking entries read five at a time, with wins
    * in the low 16 bits, difficulty from bit 16 and role from bit 24; role 2 with 5 wins on
    * difficulty 1 packs to 33619973. Slot 12 is the difficulty toggle, 14 to 16 the saved survival
    * role, wins and health, and 17 to 20 are read by the continue path of state 29.
    */
   int[] saveData;
   /**
    * Set to start a full-arena flash of the kind in flashKind; drawStage clears it when the flash
    * ends.
    */
   boolean flashActive;
   /**
    * Pixels to lower the floor tiles on the next drawStage, which resets it to 0, so a heavy hit
    * or landing shakes the floor for one paint.
    */
   int shakeOffset;
   /**
    * Animation state, choosing which script of the actor's role animate plays; a change from
    * prevState restarts the script.
    */
   int[] state;
   /**
    * Slot of the actor this one acts against. Each fighter targets the other, and a projectile
    * copies its owner's target.
    */
   int[] target;
   /**
    * Source rectangles for sheet 3, the effect sheet, one row per frame: source x, source y,
    * width, height, anchor x, anchor y.
    */
   public static final short[][] defaultSprites = new short[][]{
      {0, 0, 16, 22, 7, 21},
      {0, 0, 16, 13, 8, 20},
      {16, 0, 16, 22, 7, 21},
      {16, 0, 16, 13, 8, 20},
      {16, 23, 5, 8, -1, 6},
      {32, 16, 11, 11, 5, 5},
      {0, 22, 19, 19, 9, 9},
      {21, 22, 10, 20, 4, 12},
      {32, 27, 6, 8, -3, 7},
      {32, 8, 6, 8, 8, 7},
      {32, 35, 6, 8, -3, 7},
      {32, 0, 6, 8, 8, 7}};
   /**
    * Super gauge from 0 to 42. Each special input adds 2 and each clean hit adds 4, the value is
    * clamped to 42 at the end of every tick, and a 0x2000 input spends all 42.
    */
   int[] power;
   int[] nextLink;
   // hit reaction per attack type: ground reaction, ground state, air reaction, air state, unused, spark kind
   public static final int[][] hitTable = new int[][]{
      {13, 14, 15, 18, 0, 0},
      {13, 15, 15, 18, 0, 0},
      {16, 16, 16, 18, 0, 0},
      {17, 16, 17, 18, 0, 2},
      {18, 23, 19, 18, 0, 0},
      {13, 15, 15, 18, 0, 2},
      {17, 17, 17, 19, 0, 2},
      {16, 17, 16, 19, 0, 2},
      {13, 14, 13, 14, 0, 3},
      {17, 16, 17, 18, 0, 3},
      {13, 15, 16, 18, 0, 0},
      {14, 17, 14, 19, 0, 0},
      {20, 14, 20, 14, 0, 0},
      {13, 14, 16, 18, 0, 0},
      {17, 17, 17, 19, 0, 0},
      {22, 19, 22, 19, 0, 0},
      {13, 15, 15, 19, 0, 0}};
   int boxBH;
   /**
    * Frame rectangles per role in the same six-column layout as defaultSprites, loaded on demand
    * by loadSpriteTable; state 26 drops any table neither fighter needs.
    */
   public short[][] spritesRole0;
   /**
    * Read position inside the current script, left just past the last frame read so the next
    * animate continues from there.
    */
   int[] frameIndex;
   /**
    * Rounds won by each side in the current match. Single-player play ends the match when either
    * side reaches 3, and drawHud shows one marker per round won.
    */
   int[] kills;
   /**
    * The low byte is the removal code: updateActors frees any slot whose low byte is non-zero, and
    * handlers return 2 to set it. Bits 8 and up store which list the slot is on.
    */
   int[] slotState;
   /**
    * Last key pressed, cleared by any release; movement and the hold-9 charge read it, so they
    * continue while the key stays down.
    */
   int heldKey;
   int[] frameIdC;
   int[] frameIdB;
   int introCountA;
   int introCountB;
   /**
    * Clean hits in a row by each side, shown by drawHud from 2 upward. A side's count is zeroed
    * when its opponent starts a move input and when its opponent is knocked down.
    */
   int[] comboCounts;
   /**
    * Ticks counter whose low two bits cycle the colours of a full gauge.
    */
   int flashPhase;
   Random random;
   int[] prevLink;
   /**
    * Selects the actor's handler: runActorAction for list 0, the switch in updateActors for list
    * 1.
    */
   int[] actionId;
   int viewHeight;
   int viewWidth;
   /**
    * State for which the script was last started; -1 makes the next animate restart the script
    * even if state is unchanged.
    */
   int[] prevState;
   int spareFlag;
   /**
    * Keys of the last eight ticks for each player, written at historyIndex, with 0 for a tick
    * without a press; detectCombos scans them newest first.
    */
   int[] keyHistoryTwo;
   int[] keyHistoryOne;
   public short[][] spritesRole2;
   /**
    * Row of hitTable used when the current hit box lands cleanly; type 15 also bounces a guarded
    * attacker away.
    */
   int[] hitType;
   /**
    * Start index in frameData of each script, with row = role (row 3 for effects) and column =
    * state; role 0 state 2 starts at index 34.
    */
   public static final int[][] frameOffsets = new int[][]{
      {
         0,
         12,
         34,
         56,
         82,
         108,
         135,
         146,
         162,
         173,
         184,
         208,
         244,
         273,
         292,
         303,
         314,
         325,
         346,
         352,
         363,
         369,
         385,
         396,
         412,
         413,
         447,
         481,
         524,
         572,
         605,
         634,
         651,
         703}
      , {
         719,
         731,
         753,
         775,
         801,
         827,
         854,
         865,
         881,
         892,
         903,
         932,
         961,
         990,
         1019,
         1030,
         1041,
         1052,
         1073,
         1079,
         1090,
         1096,
         1112,
         1123,
         1139,
         1140,
         1174,
         1200,
         1239,
         1278,
         1312,
         1356,
         1429,
         1467}
      , {
         1492,
         1504,
         1526,
         1548,
         1574,
         1600,
         1627,
         1638,
         1654,
         1665,
         1676,
         1712,
         1736,
         1765,
         1794,
         1805,
         1816,
         1827,
         1848,
         1859,
         1870,
         1876,
         1892,
         1903,
         1919,
         1920,
         1954,
         1980,
         2019,
         2030,
         2072,
         2106,
         2175,
         2195,
         2201}
      , {2212, 2223, 2229, 2240}};
   /**
    * 0 is the single-player ladder with fixed opponents and matches to 3 round wins; 1 carries
    * health from fight to fight and saves the run. finishGame ranks modes other than 0 and 3.
    */
   int gameMode;
   /**
    * Input side of an actor, 0 or 1. It chooses the inputBits and comboCounts entry, and
    * resolveHits only pairs actors whose sides differ.
    */
   int[] side;
   /**
    * Ticks left on the current script frame; animate reads the next frame once this drops below
    * zero.
    */
   int[] frameTicks;
   /**
    * Push box used by separateFighters and clampToStage; initCollisionBox sets the same 16×20 box
    * for every role.
    */
   int[] collX;
   /**
    * Key stored by keyPressed and taken by run at the start of the next tick, so each press is
    * delivered once, however long it is held.
    */
   int pendingKey;
   /**
    * Offsets that centre the 120×128 menu layout in the view: (128 − 120) >> 1 = 4 across and 0
    * down.
    */
   int menuY;
   /**
    * Key pressed for this tick, or 0. The FullCanvas arrow codes -1 to -4 move menu cursors, -6
    * (left soft key) confirms and -7 (right soft key) goes back.
    */
   int currentKey;
   int menuX;
   int[] receiverList;
   int[] sideCounts;
   int[] fixedX;
   int[] attackerList;
   /**
    * Row of MainMidlet.damageTable used by this attacker's hits, set by the -7 script command.
    */
   int[] damageIndex;
   int[] collY;
   int[] role;
   int screenWidth;
   /**
    * Velocities and accelerations in 16.16 fixed point per tick; accelX often acts as drag that
    * pulls velocityX toward zero.
    */
   int[] velocityY;
   int[] velocityX;
   /**
    * True while # is held. During that time, key presses feed player two's key history instead of
    * player one's.
    */
   boolean poundHeld;
   /**
    * Screen or phase that paint runs. 15 is live battle, the only state in which AI and hit
    * resolution act.
    */
   int gameState;
   int[] accelY;
   int[] health;
   /**
    * Images loaded from "/<index>.png". 0 to 2 are the role sheets with 19 to 21 as their second
    * halves, 7 + role * 2 and 7 + role * 2 + 1 are the left and right portraits, 3 is the effect
    * sheet and 4 the floor tile.
    */
   Image[] images;
   /**
    * Slot the handlers act on. updateActors sets it before each handler, and checkKnockout and
    * resolveHits reassign it, so callers that still need their actor must restore it.
    */
   int currentActor;
   /**
    * Positions in 16.16 fixed point; posX and posY hold their whole pixels (>> 16) and must be
    * refreshed after the fixed values change.
    */
   int[] fixedY;
   int[] bodyY;
   int opponentHealth;
   int subSelection;
   int selection;
   /**
    * Cursor on menu screens, and a countdown on timed screens: splash, round intro, knockout,
    * ending, versus and game over.
    */
   int menuCursor;
   int[] posY;
   int[] collH;
   /**
    * Newest slot in both key histories, 0 to 7; tick advances it before writing the current key.
    */
   int historyIndex;
   /**
    * Health carried between survival fights, indexed by role slot, with 75 as full. -1 marks a
    * fighter that state 20 will not let the player pick.
    */
   int[] survivalHealth;
   public short[][] spritesRole1;
   int receiverCount;
   int attackerCount;
   int screenHeight;
   int boxAY;
   int boxAX;
   int boxAW;
   int boxAH;
   int[] posX;
   int[] inputBits;
   int[] bodyX;
   int[] collW;
   MainMidlet midlet;
   int spareTimer;
   int spareCount;
   int[] accelX;
   int spareIndex;
   int shiftX;
   /**
    * Script read position plus the role and state being read, shared by animate with loadBodyBox
    * and loadHitBox, which read relative to cursor. freeActor reuses animValue and animRole as
    * scratch.
    */
   int cursor;
   int animState;
   int animRole;
   int animValue;
   int startHealth;
   /**
    * Row of the entry finishGame just inserted into the ranking, or -1. State 5 goes to the
    * ranking screen while it is set, and that row blinks there.
    */
   int newRank;
   int[] hitY;
   int[] hitX;
   boolean paused;
   /**
    * Kind of arena flash drawStage plays: 1 blinks blue for a super, 2 blinks red and white for a
    * knockout, and 0 shows one white frame.
    */
   int flashKind;
   /**
    * Draw priority: drawActors draws lower values first, so higher values appear on top.
    * resolveHits sets the attacker to 101 and the receiver to 100.
    */
   int[] drawDepth;
   int flashTimer;
   boolean creditsPage = true;
   // input bit, sequence length, key sequence (newest first), end marker
   public static final int[][] comboTable = new int[][]{
      {256, 3, KEY_NUM5, KEY_NUM5, 65535},
      {512, 3, KEY_NUM4, KEY_NUM4, 65535},
      {1024, 4, KEY_NUM3, KEY_NUM9, 65535},
      {2048, 4, KEY_NUM6, KEY_NUM9, 65535},
      {4096, 4, KEY_NUM9, KEY_NUM9, 65535},
      {8192, 5, KEY_NUM9, KEY_NUM0, KEY_NUM9, 65535}};
   /**
    * 1 when runAi drives the fighter, 0 when keys drive it.
    */
   int[] aiControlled;
   /**
    * Slots in use across both lists; spawnActor refuses a new actor once 9 are in use.
    */
   int actorCount;

   /**
    * Allocates the ten-slot actor arrays, builds the free list, loads the animation table and the
    * saved record, and leaves gameState 0 so the first paint starts the splash sequence. Sprite
    * tables and images are loaded later, on demand.
    */
   public BattleCanvas(MainMidlet midlet) {
      spritesRole0 = null;
      spritesRole1 = null;
      spritesRole2 = null;
      gameThread = null;
      random = new Random();
      sideEnabled = new boolean[2];
      sideScores = new int[2];
      saveData = new int[21];
      kills = new int[2];
      survivalHealth = new int[3];
      comboCounts = new int[2];
      keyHistoryOne = new int[8];
      keyHistoryTwo = new int[8];
      inputBits = new int[2];
      images = new Image[24];
      drawOrder = new int[10];
      receiverList = new int[10];
      attackerList = new int[10];
      prevLink = new int[10];
      nextLink = new int[10];
      slotState = new int[10];
      actionId = new int[10];
      target = new int[10];
      drawDepth = new int[10];
      fixedX = new int[10];
      posX = new int[10];
      fixedY = new int[10];
      posY = new int[10];
      velocityX = new int[10];
      accelX = new int[10];
      velocityY = new int[10];
      accelY = new int[10];
      role = new int[10];
      state = new int[10];
      prevState = new int[10];
      frameIndex = new int[10];
      frameIdA = new int[10];
      frameIdB = new int[10];
      frameIdC = new int[10];
      bodyX = new int[10];
      bodyY = new int[10];
      bodyW = new int[10];
      bodyH = new int[10];
      collX = new int[10];
      collY = new int[10];
      collW = new int[10];
      collH = new int[10];
      hitType = new int[10];
      hitX = new int[10];
      hitY = new int[10];
      hitW = new int[10];
      hitH = new int[10];
      frameTicks = new int[10];
      facing = new int[10];
      aiControlled = new int[10];
      side = new int[10];
      actorFlags = new int[10];
      actorBits = new int[10];
      damageIndex = new int[10];
      health = new int[10];
      shownHealth = new int[10];
      power = new int[10];
      auxValue = new int[10];
      resumeAction = new int[10];
      resumeState = new int[10];
      listHead = new int[2];
      listTail = new int[2];
      sideCounts = new int[2];
      screenWidth = getWidth();
      screenHeight = getHeight();
      // The play area is a fixed 128×128 whatever the screen size; screenWidth and screenHeight
      // only feed the centring offsets and full-screen clips.
      viewWidth = 128;
      viewHeight = 128;
      menuX = viewWidth - 120 >> 1;
      menuY = viewHeight - 128 >> 1;
      this.midlet = midlet;
      // Must run after listHead, listTail, prevLink, nextLink and slotState are allocated, since
      // it writes all of them.
      resetActors();
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      originX = screenWidth - 128 >> 1;
      originY = screenHeight - 128 >> 1;
      // Filled from /c4.txt as comma-terminated decimal integers, so the last value needs a
      // trailing comma to be read.
      frameData = new int[2251];
      try {
         InputStream stream = getClass().getResourceAsStream("/c4.txt");
         byte[] buffer = new byte[6462];
         int read = stream.read(buffer);
         stream.close();
         String text = new String(buffer, 0, read);
         int count = 0;
         int position = 0;
         // Each pass parses one value up to the next comma. The loop stops once the position
         // reaches 6462, the buffer size; if the text ends earlier, indexOf returns -1, substring
         // throws, and the catch ends the load with the values read so far.
         while (position != -1) {
            int comma = text.indexOf(",", position);
            frameData[count] = Integer.parseInt(text.substring(position, comma));
            position = comma + 1;
            count++;
            if (position >= 6462) {
               position = -1;
            }
         }
      } catch (Exception e) {
         // Any failure leaves the unread frameData entries at 0.
         System.out.println("ffff  " + e.getMessage());
         System.out.println("load csAction error   " + e.getMessage());
      }
      // Default record in the saveData layout, written only when the store is empty: ranking
      // entries, difficulty 0 at slot 12, and 75 in health slots 16 and 18 to 20.
      int[] defaults = {10, 16777225, 33554439, 65541, 16842754, 18, 16777228, 33554442, 65544, 16842756, 0, 0, 0, 0, 0, 0,
              75, 0, 75, 75, 75};
      byte[] buffer = new byte[88];
      try {
         // Opens the store, creating it if needed. On first run the defaults are packed and added
         // as record 1, which both this load and saveRecords address.
         RecordStore store = RecordStore.openRecordStore("kf", true);
         if (store.getNumRecords() == 0) {
            // each value is stored as four 7-bit bytes
            for (int index = 0; index < 21; index++) {
               int value = defaults[index];
               // Four 7-bit groups per value keep every stored byte non-negative; 75 becomes 75,
               // 0, 0, 0, and values up to 2^28 − 1 survive.
               buffer[index * 4 + 0] = (byte) (value & 0x7f);
               int shifted = value >> 7;
               buffer[index * 4 + 1] = (byte) (shifted & 0x7f);
               int shiftedTwice = shifted >> 7;
               buffer[index * 4 + 2] = (byte) (shiftedTwice & 0x7f);
               buffer[index * 4 + 3] = (byte) (shiftedTwice >> 7 & 0x7f);
            }
            // Only 84 of the 88 buffer bytes are stored: 21 values × 4 bytes.
            store.addRecord(buffer, 0, 84);
         }
         byte[] record = store.getRecord(1);
         for (int index = 0; index < 21; index++) {
            // Rebuilds each value from its four groups; every byte is 0 to 127, so no sign
            // extension occurs.
            int value = record[index * 4 + 0] + (record[index * 4 + 1] << 7) + (record[index * 4 + 2] << 14)
                    + (record[index * 4 + 3] << 21);
            saveData[index] = value;
         }
         store.closeRecordStore();
      } catch (Exception e) {}
      // No new ranking row yet, and state 0 makes the first paint begin the splash sequence.
      newRank = -1;
      gameState = 0;
   }

   /**
    * Projectile step on list 1. It sets the threat bit on the owner's opponent every tick, so that
    * fighter can guard by holding back even when it is far away. It then moves straight at
    * velocityX, animates, joins all three lists, and returns 2 once off-screen so the slot is
    * freed next update.
    */
   public int stepProjectile() {
      int opponent = target[auxValue[currentActor]];
      actorBits[opponent] |= 0x40;
      fixedX[currentActor] += velocityX[currentActor];
      moveX();
      animate();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return checkOffscreen();
   }

   /**
    * Third link of a chain: slides with friction, and a kick press buffered as bit 2 any time
    * before a frame flagged 0x10 switches to action 43, the dive.
    */
   public int actSpecialChainD() {
      applyFriction();
      moveX();
      animate();
      returnToIdleOnEnd();
      if ((inputBits[side[currentActor]] & 8) != 0) {
         actorBits[currentActor] |= 2;
      }
      if ((actorFlags[currentActor] & 0x10) != 0 && (actorBits[currentActor] & 2) != 0) {
         state[currentActor] = 29;
         actionId[currentActor] = 43;
         // Launches the dive at 16 px/tick upward with 8 px/tick² gravity and 16 px/tick forward,
         // slowed by 3 px/tick² of drag.
         setMotion(-1048576, 524288, 1048576, -196608);
         actorBits[currentActor] &= ~2;
         animate();
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * No bounds check; each handler adds the actor once per tick, and ten slots fit the ten-entry
    * array.
    */
   public void addToDrawList() {
      drawOrder[drawCount] = currentActor;
      drawCount++;
   }

   /**
    * Recoil flight after bouncing off a guard: drag and gravity act until the horizontal speed is
    * within one drag step of zero, then horizontal motion stops.
    */
   public int actRecoil() {
      velocityX[currentActor] += accelX[currentActor];
      velocityY[currentActor] += accelY[currentActor];
      if (abs(velocityX[currentActor]) <= abs(accelX[currentActor])) {
         velocityX[currentActor] = 0;
         accelX[currentActor] = 0;
      }
      move();
      animate();
      // Role 2, at least 30 px above the floor (y 112), can turn a 9 tap into an air dash: action
      // 54, falling 15 px/tick and moving 11 px/tick forward.
      if ((inputBits[side[currentActor]] & 0x4000) != 0 && role[currentActor] == 2 && posY[currentActor] <= 82) {
         setMotion(983040, 0, 720896, 0);
         actionId[currentActor] = 54;
         state[currentActor] = 28;
         animate();
      }
      // checkLanding switches to the landing action once the actor reaches y 112.
      checkLanding();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Moves with friction except on frames flagged 0x10, where it stays put, and returns to idle
    * when the script ends.
    */
   public int actSpecialCharge() {
      animate();
      if ((actorFlags[currentActor] & 0x10) == 0) {
         applyFriction();
         moveX();
      }
      returnToIdleOnEnd();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Only frames flagged 8 can be hit; without the flag the actor is skipped in resolveHits this
    * tick.
    */
   public void addToReceivers() {
      if ((actorFlags[currentActor] & 8) == 0) {
         return;
      }
      receiverList[receiverCount] = currentActor;
      receiverCount++;
   }

   /**
    * The dive launched by chain D: gravity, friction and both axes of movement, pinned to the
    * floor at y 112 (7340032 is 112 << 16).
    */
   public int actSpecialDive() {
      velocityY[currentActor] += accelY[currentActor];
      applyFriction();
      move();
      animate();
      returnToIdleOnEnd();
      if (posY[currentActor] >= 112) {
         fixedY[currentActor] = 7340032;
         posY[currentActor] = 112;
      }
      // The dive can hit only while above the floor.
      if (posY[currentActor] != 112) {
         addToAttackers();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Maps player one's keys to input bits. Movement reads heldKey, so walking continues while key
    * 4 or 5 is down. Every other action reads currentKey, which carries a press for one
    * tick only. Because this is an else-if chain, no attack or jump key registers while 4 or 5 is
    * held. While # is held, player one's keys are ignored here.
    */
   public void readPlayerKeys() {
      if (aiControlled[playerOne] == 0 && !poundHeld) {
         if (heldKey == KEY_NUM4) {
            inputBits[0] |= 1;
         } else if (heldKey == KEY_NUM5) {
            inputBits[0] |= 2;
         } else if (currentKey == KEY_NUM7) {
            inputBits[0] |= 0x10;
         } else if (currentKey == KEY_NUM8) {
            inputBits[0] |= 0x20;
         } else if (currentKey == KEY_NUM3) {
            inputBits[0] |= 4;
         } else if (currentKey == KEY_NUM6) {
            inputBits[0] |= 8;
         } else if (currentKey == KEY_NUM9) {
            inputBits[0] |= 0x4000;
         } else if (currentKey == KEY_NUM1) {
            inputBits[0] |= 0x40;
         } else if (currentKey == KEY_NUM2) {
            inputBits[0] |= 0x80;
         }
         // A held 9 also sets 0x8000, which actHoldSpecial reads to keep charging; a 9 press on
         // this tick additionally sets 0x4000 above.
         if (heldKey == KEY_NUM9) {
            inputBits[0] |= 0x8000;
         }
      }
   }

   /**
    * First part of a super throw. When the script ends, the attacker switches to action 46
    * (actSuperFinish) and the victim to state 22. On frames flagged 4 the victim loses damage
    * column 0 on every tick the frame lasts and a spark appears.
    */
   public int actSuperHit() {
      animate();
      if ((actorFlags[currentActor] & 1) != 0) {
         state[currentActor] = 32;
         actionId[currentActor] = 46;
         animate();
         state[target[currentActor]] = 22;
      }
      if ((actorFlags[currentActor] & 4) != 0) {
         int victim = target[currentActor];
         // The spark x is the midpoint of the two fighters plus 3 to 6 px; with fixedX at 40 and
         // 60 pixels, (40 + 60) / 2 gives 50, so x falls between 53 and 56. The y is 97 to 100.
         int sparkX = (fixedX[currentActor] + fixedX[victim] >> 17) + ((random.nextInt() & 3) + 3);
         int sparkY = (random.nextInt() & 3) + 112 - 15;
         health[victim] -= MainMidlet.damageTable[damageIndex[currentActor]][0];
         spawnActor(1, 1, 102, 3, sparkX, sparkY, 0);
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Frozen after a hit. Inputs pressed during the freeze are ORed into resumeState, and auxValue
    * counts down; with auxValue 2 the fighter stays frozen for two calls and resumes on the third.
    */
   public int actHitStop() {
      resumeState[currentActor] |= inputBits[side[currentActor]];
      auxValue[currentActor]--;
      if (auxValue[currentActor] < 0) {
         actionId[currentActor] = resumeAction[currentActor];
         inputBits[side[currentActor]] = resumeState[currentActor];
         // The restored action runs within this same tick and handles its own list entries, so
         // this returns its result without adding the actor again.
         if (actionId[currentActor] != 10) {
            return runActorAction();
         }
         clampToStage(currentActor);
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Second link of a chain: a kick buffered before a frame flagged 0x10 switches to action 34,
    * leaping 11 px/tick upward with 4 px/tick² gravity and 4 px/tick forward.
    */
   public int actSpecialChainB() {
      animate();
      returnToIdleOnEnd();
      if ((inputBits[side[currentActor]] & 8) != 0) {
         actorBits[currentActor] |= 2;
      }
      if ((actorFlags[currentActor] & 0x10) != 0 && (actorBits[currentActor] & 2) != 0) {
         state[currentActor] = 29;
         actionId[currentActor] = 34;
         actorBits[currentActor] &= ~2;
         animate();
         velocityY[currentActor] = -720896;
         accelY[currentActor] = 262144;
         if (facing[currentActor] == 0) {
            velocityX[currentActor] = 262144;
         } else {
            velocityX[currentActor] = -262144;
         }
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * On the frame flagged 0x10 the held victim is launched (action 17, state 16) and loses column
    * 0 of MainMidlet.damageTable at this actor's damage index. A computer attacker adds wins >> 2;
    * for example 9 wins adds 2. In mode 0 wins stays below 2, so the bonus only grows in mode 1.
    */
   public int actSuperFinish() {
      animate();
      returnToIdleOnEnd();
      if ((actorFlags[currentActor] & 0x10) != 0) {
         int victim = target[currentActor];
         actionId[victim] = 17;
         state[victim] = 16;
         // launchActor sends the victim up at 32 px/tick with 9 px/tick² gravity, and 6 px/tick
         // away along currentActor's facing with 0.5 px/tick² drag.
         launchActor(victim, -2097152, 589824, 393216, -32768);
         int bonus = 0;
         if (aiControlled[currentActor] == 1) {
            bonus = wins >> 2;
         }
         health[victim] -= MainMidlet.damageTable[damageIndex[currentActor]][0] + bonus;
         // checkKnockout can set currentActor to the victim, so it is set back to this actor.
         int attacker = currentActor;
         checkKnockout(attacker, victim);
         currentActor = attacker;
         // Shakes the floor on the next paint.
         shakeOffset = 2;
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Ground slide after a hit, with friction. previousX is taken after moving but before
    * clampToStage, so their difference is exactly the wall correction.
    */
   public int actSlide() {
      applyFriction();
      moveX();
      int previousX = fixedX[currentActor];
      int opponent = target[currentActor];
      // When a frozen victim (bit 8) is stopped by the wall, the same correction is applied to its
      // opponent. A victim pushed to x −3 and clamped 3 px back moves its opponent 3 px away from
      // the wall as well.
      if (clampToStage(currentActor) && (actorBits[currentActor] & 8) != 0) {
         fixedX[opponent] += fixedX[currentActor] - previousX;
         posX[opponent] = fixedX[opponent] >> 16;
      }
      animate();
      returnToIdleOnEnd();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Preloads the images the new gameState draws; loadImage skips any slot that is already loaded,
    * so repeated calls are cheap.
    */
   public void loadStateImages() {
      switch (gameState) {
         case 2:
         case 4:
            loadImage(13);
            loadImage(17);
            break;
         case 6:
         case 10:
         case 11:
         case 19:
         case 20:
            loadImage(7);
            loadImage(8);
            loadImage(9);
            loadImage(10);
            loadImage(11);
            loadImage(12);
            break;
         case 15:
            // Battle needs the floor tile (4), both role sheets with their second halves (+19),
            // both portraits and the effect sheet (3); the round intro (16) also needs banner 6.
            loadImage(4);
            loadImage(0 + selectedRole);
            loadImage(0 + opponentRole);
            loadImage(0 + selectedRole + 19);
            loadImage(0 + opponentRole + 19);
            loadImage(7 + selectedRole * 2 + 0);
            loadImage(7 + opponentRole * 2 + 1);
            loadImage(3);
            break;
         case 16:
            loadImage(4);
            loadImage(0 + selectedRole);
            loadImage(0 + opponentRole);
            loadImage(0 + selectedRole + 19);
            loadImage(0 + opponentRole + 19);
            loadImage(7 + selectedRole * 2 + 0);
            loadImage(7 + opponentRole * 2 + 1);
            loadImage(3);
            loadImage(6);
            break;
         case 17:
            loadImage(5);
            break;
         case 27:
            loadImage(7 + selectedRole * 2 + 0);
            loadImage(7 + opponentRole * 2 + 1);
            break;
         default:
            break;
      }
   }

   /**
    * Flight after a hit: gravity and horizontal acceleration apply, and accelX is moved by 0.75
    * px/tick² each tick toward the opposite sign.
    */
   public int actFlyBack() {
      velocityY[currentActor] += accelY[currentActor];
      velocityX[currentActor] += accelX[currentActor];
      if (accelX[currentActor] < 0) {
         accelX[currentActor] += 49152;
      } else {
         accelX[currentActor] -= 49152;
      }
      move();
      animate();
      checkLanding();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Role 2 projectile throw. On frames flagged 0x10 it spawns a wave on list 1 with role 2's
    * sprite sheet, then returns to idle at the script end.
    */
   public int actThrowWave() {
      animate();
      if ((actorFlags[currentActor] & 0x10) != 0) {
         // Spawned 16 px above the thrower's feet, then moved 8 px (524288) ahead and given 6
         // px/tick (393216) along the thrower's facing.
         int wave = spawnActor(58, 1, 102, 2, posX[currentActor], posY[currentActor] - 16, 32);
         if (facing[currentActor] == 0) {
            fixedX[wave] += 524288;
            velocityX[wave] = 393216;
         } else {
            fixedX[wave] -= 524288;
            velocityX[wave] = -393216;
         }
         posX[wave] = fixedX[wave] >> 16;
         auxValue[wave] = currentActor;
         // Action 59 fades the wave when it hits or is cancelled.
         resumeAction[wave] = 59;
         resumeState[wave] = 33;
         // The owner's bit 0x10 keeps handleSpecialInput from starting another wave until the
         // projectile clears it.
         actorBits[currentActor] |= 0x10;
         actorBits[wave] |= 0x20;
         facing[wave] = facing[currentActor];
         side[wave] = side[currentActor];
         target[wave] = target[currentActor];
      }
      returnToIdleOnEnd();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Shared by launch reactions (actions 14, 16 and 22): the same decaying flight as actFlyBack,
    * but landing as a knockdown.
    */
   public int actLaunched() {
      velocityY[currentActor] += accelY[currentActor];
      velocityX[currentActor] += accelX[currentActor];
      if (accelX[currentActor] < 0) {
         accelX[currentActor] += 49152;
      } else {
         accelX[currentActor] -= 49152;
      }
      move();
      animate();
      checkKnockdownLanding();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   // matches the recent key history of both players against the combo table
   public void detectCombos() {
      // Checks combos from the last table row down to row 0; the first full match ORs its input
      // bit and clears the history, so one key sequence cannot fire twice.
      int combo = 5;
      while (combo >= 0) {
         // +8 keeps slot & 7 in range as slot counts down from the newest entry.
         int slot = historyIndex + 8;
         int matched = 0;
         for (int step = 0; step < comboTable[combo][1]; step++) {
            int key = keyHistoryOne[slot & 7];
            if (key == comboTable[combo][2 + matched]) {
               matched++;
            } else if (key != 0) {
               break;
            }
            slot--;
         }
         // A match needs every key before the 65535 marker. For row 2 with history 3, 0, 9 (newest
         // first), 3 and 9 match and the marker follows, so 9 then 3 within four ticks gives bit
         // 0x400.
         if (comboTable[combo][2 + matched] != 65535) {
            combo--;
            continue;
         }
         inputBits[0] |= comboTable[combo][0];
         for (int index = 0; index < keyHistoryOne.length; index++) {
            keyHistoryOne[index] = 0;
         }
         break;
      }
      // Same scan for player two's history, written as an inner loop: break moves to the next
      // combo and return ends after a match.
      int comboB = 5;
      while (comboB >= 0) {
         int slot = historyIndex + 8;
         int matched = 0;
         int step = 0;
         while (true) {
            if (step < comboTable[comboB][1]) {
               int key = keyHistoryTwo[slot & 7];
               if (key == comboTable[comboB][2 + matched]) {
                  matched++;
                  slot--;
                  step++;
                  continue;
               }
               if (key == 0) {
                  slot--;
                  step++;
                  continue;
               }
            }
            if (comboTable[comboB][2 + matched] != 65535) {
               comboB--;
               break;
            }
            inputBits[1] |= comboTable[comboB][0];
            for (int index = 0; index < keyHistoryTwo.length; index++) {
               keyHistoryTwo[index] = 0;
            }
            return;
         }
      }
   }

   /**
    * Falling reaction: gravity grows weaker by 0.75 px/tick² on each tick the actor is still
    * rising, and it lands as a knockdown.
    */
   public int actFall() {
      velocityY[currentActor] += accelY[currentActor];
      velocityX[currentActor] += accelX[currentActor];
      if (velocityY[currentActor] < 0) {
         accelY[currentActor] -= 49152;
      }
      move();
      animate();
      checkKnockdownLanding();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Rising part of role 0's chain. A 9 tap buffered before a frame flagged 0x10 kicks off action
    * 35, which climbs at 13 px/tick with 6 px/tick² gravity.
    */
   public int actSpecialRise() {
      velocityY[currentActor] += accelY[currentActor];
      move();
      animate();
      // checkSpecialLanding ends the move in state 33 with the landing action if the floor is
      // reached first.
      checkSpecialLanding();
      if ((inputBits[side[currentActor]] & 0x4000) != 0) {
         actorBits[currentActor] |= 2;
      }
      if ((actorFlags[currentActor] & 0x10) != 0 && (actorBits[currentActor] & 2) != 0) {
         state[currentActor] = 30;
         actionId[currentActor] = 35;
         actorBits[currentActor] &= ~2;
         animate();
         velocityY[currentActor] = -851968;
         accelY[currentActor] = 393216;
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Falling part of that chain: horizontal speed is dropped once the actor stops rising, and it
    * can hit only while still moving up.
    */
   public int actSpecialDescend() {
      velocityY[currentActor] += accelY[currentActor];
      if (velocityY[currentActor] >= 0) {
         velocityX[currentActor] = 0;
      }
      move();
      animate();
      checkSpecialLanding();
      if (velocityY[currentActor] < 0) {
         addToAttackers();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * First link of role 0's chain: a punch buffered before a frame flagged 0x10 continues into
    * action 33.
    */
   public int actSpecialChainA() {
      animate();
      returnToIdleOnEnd();
      if ((inputBits[side[currentActor]] & 4) != 0) {
         actorBits[currentActor] |= 2;
      }
      if ((actorFlags[currentActor] & 0x10) != 0 && (actorBits[currentActor] & 2) != 0) {
         state[currentActor] = 28;
         actionId[currentActor] = 33;
         actorBits[currentActor] &= ~2;
         animate();
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Ground bounce. It skips addToReceivers, so the actor cannot be hit while bouncing.
    */
   public int actBounce() {
      velocityY[currentActor] += accelY[currentActor];
      moveY();
      animate();
      if (posY[currentActor] >= 112) {
         shakeOffset = 2;
         posY[currentActor] = 112;
         fixedY[currentActor] = 7340032;
         state[currentActor] = 20;
         actionId[currentActor] = 23;
         animate();
         // On impact the fall speed is reflected into an upward speed of the same size, and the
         // actor continues in actFallDown.
         velocityY[currentActor] = -velocityY[currentActor];
      }
      addToDrawList();
      return 0;
   }

   /**
    * Reads the five values after a -4 command: hit type, x, y, width, height. A left-facing
    * actor's x is moved one pixel, as in loadBodyBox.
    */
   public void loadHitBox() {
      hitType[currentActor] = frameValue(animRole, animState, cursor + 1);
      hitX[currentActor] = frameValue(animRole, animState, cursor + 2);
      hitY[currentActor] = frameValue(animRole, animState, cursor + 3);
      hitW[currentActor] = frameValue(animRole, animState, cursor + 4);
      hitH[currentActor] = frameValue(animRole, animState, cursor + 5);
      if (facing[currentActor] != 0) {
         hitX[currentActor]++;
      }
   }

   /**
    * Returns to idle when the script has reached its -1 end marker.
    */
   public void returnToIdleOnEnd() {
      if ((actorFlags[currentActor] & 1) != 0) {
         state[currentActor] = 0;
         actionId[currentActor] = 0;
         animate();
      }
   }

   /**
    * Dropping reaction that lands into the bounce action 18.
    */
   public int actDrop() {
      velocityY[currentActor] += accelY[currentActor];
      move();
      animate();
      if (posY[currentActor] >= 112) {
         fixedY[currentActor] = 7340032;
         posY[currentActor] = 112;
         state[currentActor] = 20;
         actionId[currentActor] = 18;
         // The fall speed is set so the next actBounce tick reaches the floor at once. 8 + 4 gives
         // 12 px, which is reflected into a 12 px/tick rise.
         velocityY[currentActor] = 524288;
         accelY[currentActor] = 262144;
         animate();
      }
      addToDrawList();
      return 0;
   }

   /**
    * Loads one role's frame rectangles, six shorts per row, from /c1.txt, /c2.txt or /c3.txt, each
    * read with a fixed byte count. A table that is already loaded is kept, so state 26 must null
    * it first to force a reload.
    */
   public void loadSpriteTable(int setIndex) {
      try {
         int size = 996;
         String path = "/c1.txt";
         if (setIndex == 0) {
            if (spritesRole0 != null) {
               return;
            }
            spritesRole0 = new short[56][6];
         } else if (setIndex == 1) {
            if (spritesRole1 != null) {
               return;
            }
            spritesRole1 = new short[68][6];
            size = 1176;
            path = "/c2.txt";
         } else {
            if (spritesRole2 != null) {
               return;
            }
            spritesRole2 = new short[85][6];
            size = 1454;
            path = "/c3.txt";
         }
         InputStream stream = getClass().getResourceAsStream(path);
         byte[] buffer = new byte[size];
         int read = stream.read(buffer);
         String text = new String(buffer, 0, read);
         int row = 0;
         int column = 0;
         int position = 0;
         // Values fill the table row by row, six columns each, until the position reaches the byte
         // count.
         while (position != -1) {
            int comma = text.indexOf(",", position);
            if (setIndex == 0) {
               spritesRole0[row][column] = (short) Integer.parseInt(text.substring(position, comma));
            } else if (setIndex == 1) {
               spritesRole1[row][column] = (short) Integer.parseInt(text.substring(position, comma));
            } else {
               spritesRole2[row][column] = (short) Integer.parseInt(text.substring(position, comma));
            }
            position = comma + 1;
            if (position >= size) {
               position = -1;
            }
            if (++column >= 6) {
               column = 0;
               row++;
            }
         }
         stream.close();
      } catch (Exception e) {
         System.out.println("load covdata error" + e.getMessage());
      }
   }

   /**
    * Paints the view white; the clip is reset to the whole screen first because earlier draws
    * leave smaller clips behind.
    */
   public void clearWhite(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      graphics.fillRect(originX, originY, viewWidth, viewHeight);
   }

   /**
    * Special leap: horizontal speed stops once falling, it can hit while rising or at the apex,
    * and it lands into the landing action.
    */
   public int actSpecialLeap() {
      velocityY[currentActor] += accelY[currentActor];
      if (velocityY[currentActor] >= 0) {
         velocityX[currentActor] = 0;
      }
      move();
      animate();
      checkLanding();
      if (velocityY[currentActor] <= 0) {
         addToAttackers();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Loads image n from "/n.png" once. A failed load leaves the slot null, and drawSprite then
    * prints an error and skips the draw.
    */
   public void loadImage(int index) {
      try {
         if (images[index] == null) {
            images[index] = Image.createImage("/" + index + ".png");
         }
      } catch (IOException e) {}
   }

   /**
    * Recovery of role 0's hold super: plays out, still able to hit and be hit, then returns to
    * idle.
    */
   public int actSpecialEnd() {
      animate();
      returnToIdleOnEnd();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Drops every image and asks for a collection, so the next screen's images can be loaded into
    * the freed memory.
    */
   public void freeImages() {
      for (int index = 0; index < 24; index++) {
         images[index] = null;
      }
      System.gc();
      Thread.yield();
   }

   // computer-controlled fighter: picks an input from distance and random rolls
   public void runAi(int actor) {
      // Only ORs bits into this fighter's side of inputBits, and the first rule that fires
      // returns, so earlier checks take priority.
      int sideIndex = side[actor];
      int opponent = target[actor];
      int distance = abs(posX[actor] - posX[opponent]);
      // Does nothing outside live battle, which also keeps the move-list demo opponent still.
      if (gameState != 15) {
         return;
      }
      // Already guarding and still threatened: keep holding back so actBlock keeps the guard. Back
      // is bit 1 when facing right and bit 2 when facing left.
      if (state[actor] == 8 && (actorBits[actor] & 0x40) != 0) {
         if (facing[actor] == 0) {
            inputBits[sideIndex] |= 1;
         } else {
            inputBits[sideIndex] |= 2;
         }
         return;
      }
      // Reacts to an enemy projectile (bit 0x20, other side) within 40 px while standing on the
      // floor.
      for (int projectile = listHead[1]; projectile != -1; projectile = nextLink[projectile]) {
         if ((actorBits[projectile] & 0x20) != 0 && side[actor] != side[projectile]
                 && abs(posX[actor] - posX[projectile]) <= 40 && posY[actor] == 112) {
            if (state[actor] == 8) {
               if (facing[actor] == 0) {
                  inputBits[sideIndex] |= 1;
               } else {
                  inputBits[sideIndex] |= 2;
               }
               return;
            }
            // With roll & 3: 0 or 1 steps back, which guards because the projectile has set the
            // threat bit; 2 rolls with the dodge bit; 3 fires role 2's 0x800 special or else steps
            // back too.
            int roll = random.nextInt();
            if (facing[actor] == 0) {
               switch (roll & 3) {
                  case 0:
                  case 1:
                     inputBits[sideIndex] |= 1;
                     return;
                  case 2:
                     inputBits[sideIndex] |= 0x20;
                     return;
                  case 3:
                     if (role[actor] == 2) {
                        inputBits[sideIndex] |= 0x800;
                     } else {
                        inputBits[sideIndex] |= 1;
                     }
                     return;
                  default:
                     break;
               }
            } else {
               switch (roll & 3) {
                  case 0:
                  case 1:
                     inputBits[sideIndex] |= 2;
                     return;
                  case 2:
                     inputBits[sideIndex] |= 0x10;
                     return;
                  case 3:
                     if (role[actor] == 2) {
                        inputBits[sideIndex] |= 0x800;
                     } else {
                        inputBits[sideIndex] |= 2;
                     }
                     return;
                  default:
                     break;
               }
            }
         }
      }
      // While dashing from 60 px or more away, three ticks in four keep holding forward so the
      // dash continues.
      if (state[actor] == 5 && distance >= 60 && (random.nextInt() & 3) != 0) {
         if (facing[actor] == 0) {
            inputBits[sideIndex] |= 2;
         } else {
            inputBits[sideIndex] |= 1;
         }
         return;
      }
      // On difficulty 0, half the remaining ticks pass without any input.
      if (saveData[12] == 0 && (random.nextInt() & 1) != 0) {
         return;
      }
      // Opponent 10 px or more above the floor: one tick in eight answers with the role's special
      // (0x400, 0x800 or 0x1000).
      if (posY[opponent] <= 102 && (random.nextInt() & 7) == 0) {
         if (role[actor] == 0) {
            inputBits[sideIndex] |= 0x400;
         } else if (role[actor] == 1) {
            inputBits[sideIndex] |= 0x800;
         } else {
            inputBits[sideIndex] |= 0x1000;
         }
         return;
      }
      // Under threat: with roll & 7, 0 or 1 holds back to guard and 2 or 3 rolls; 4 to 7 fall
      // through to the distance table.
      if ((actorBits[actor] & 0x40) != 0) {
         int roll = random.nextInt();
         if (facing[actor] == 0) {
            switch (roll & 7) {
               case 0:
               case 1:
                  inputBits[sideIndex] |= 1;
                  return;
               case 2:
                  inputBits[sideIndex] |= 0x10;
                  return;
               case 3:
                  inputBits[sideIndex] |= 0x20;
                  return;
               default:
                  break;
            }
         } else {
            switch (roll & 7) {
               case 0:
               case 1:
                  inputBits[sideIndex] |= 2;
                  return;
               case 2:
                  inputBits[sideIndex] |= 0x20;
                  return;
               case 3:
                  inputBits[sideIndex] |= 0x10;
                  return;
               default:
                  break;
            }
         }
      }
      // A fresh roll for the distance table; the three bands use different mixes.
      int roll = random.nextInt();
      // Within 40 px, out of 16: 3 punch, 3 kick, 2 for each of the three specials, 1 per roll, 1
      // hop back and 1 backward jump.
      if (distance <= 40) {
         switch (roll & 0xf) {
            case 0:
            case 1:
            case 2:
               inputBits[sideIndex] |= 4;
               return;
            case 3:
            case 4:
            case 5:
               inputBits[sideIndex] |= 8;
               return;
            case 6:
            case 7:
               inputBits[sideIndex] |= 0x400;
               return;
            case 8:
            case 9:
               inputBits[sideIndex] |= 0x800;
               return;
            case 10:
            case 11:
               inputBits[sideIndex] |= 0x1000;
               return;
            case 12:
               inputBits[sideIndex] |= 0x10;
               return;
            case 13:
               inputBits[sideIndex] |= 0x20;
               return;
            case 14:
               if (facing[actor] == 0) {
                  inputBits[sideIndex] |= 0x200;
               } else {
                  inputBits[sideIndex] |= 0x100;
               }
               return;
            case 15:
               if (facing[actor] == 0) {
                  inputBits[sideIndex] |= 0x40;
               } else {
                  inputBits[sideIndex] |= 0x80;
               }
               return;
            default:
               break;
         }
      } else if (distance <= 70) {
         // From 41 to 70 px, out of 16: 4 walk forward, 1 per roll, 1 forward jump, 1 per special,
         // 1 super (which starts only with a full gauge), and 5 do nothing.
         switch (roll & 0xf) {
            case 0:
            case 1:
            case 2:
            case 3:
               if (facing[actor] == 0) {
                  inputBits[sideIndex] |= 2;
               } else {
                  inputBits[sideIndex] |= 1;
               }
               return;
            case 4:
               inputBits[sideIndex] |= 0x10;
               return;
            case 5:
               inputBits[sideIndex] |= 0x20;
               return;
            case 6:
               if (facing[actor] == 0) {
                  inputBits[sideIndex] |= 0x80;
               } else {
                  inputBits[sideIndex] |= 0x40;
               }
               return;
            case 7:
               inputBits[sideIndex] |= 0x400;
               return;
            case 8:
               inputBits[sideIndex] |= 0x800;
               return;
            case 9:
               inputBits[sideIndex] |= 0x1000;
               return;
            case 10:
               inputBits[sideIndex] |= 0x2000;
               return;
            default:
               break;
         }
      } else {
         // Beyond 70 px, out of 8: 2 walk forward, 1 dash, 2 forward jumps, 1 special 0x400 for
         // roles 1 and 2, and the rest nothing.
         switch (roll & 7) {
            case 0:
            case 1:
               if (facing[actor] == 0) {
                  inputBits[sideIndex] |= 2;
               } else {
                  inputBits[sideIndex] |= 1;
               }
               return;
            case 2:
               if (facing[actor] == 0) {
                  inputBits[sideIndex] |= 0x100;
               } else {
                  inputBits[sideIndex] |= 0x200;
               }
               return;
            case 3:
            case 4:
               if (facing[actor] == 0) {
                  inputBits[sideIndex] |= 0x80;
               } else {
                  inputBits[sideIndex] |= 0x40;
               }
               return;
            case 5:
               if (role[actor] != 0) {
                  inputBits[sideIndex] |= 0x400;
               }
               return;
            default:
               break;
         }
      }
   }

   /**
    * The outline is drawn inside the given rectangle, hence width − 1 and height − 1; the clip is
    * left at that rectangle.
    */
   public void drawFrame(Graphics graphics, int x, int y, int width, int height, int color) {
      graphics.setClip(x, y, width, height);
      graphics.setColor(color);
      graphics.drawRect(x, y, width - 1, height - 1);
   }

   /**
    * Drops a single image slot and asks for a collection.
    */
   public void freeImage(int index) {
      images[index] = null;
      System.gc();
      Thread.yield();
   }

   /**
    * Freezes the attacker for one tick on contact; a projectile attacker instead switches straight
    * to its hit action and clears the victim's wall-push bit.
    */
   public void applyHitStop(int attacker, int victim) {
      if ((actorBits[attacker] & 0x20) != 0) {
         actorBits[victim] &= ~8;
         actionId[attacker] = resumeAction[attacker];
         state[attacker] = resumeState[attacker];
      } else {
         // The action being frozen is saved only once, so a second hit during a freeze does not
         // overwrite it with 10.
         if (actionId[attacker] != 10) {
            resumeAction[attacker] = actionId[attacker];
            actionId[attacker] = 10;
         }
         // auxValue 1 holds the attacker for one actHitStop call and resumes it on the next;
         // resumeState starts empty to collect input during the freeze.
         auxValue[attacker] = 1;
         resumeState[attacker] = 0;
         // While the victim is frozen and pushed back, a wall clamp shifts the attacker instead
         // (see actSlide and actBlock).
         actorBits[victim] |= 8;
      }
   }

   /**
    * Ties in x make the actor face left.
    */
   public void faceTarget() {
      if (fixedX[currentActor] < fixedX[target[currentActor]]) {
         facing[currentActor] = 0;
      } else {
         facing[currentActor] = 1;
      }
   }

   /**
    * Leaves the game for the menu flow: paints the loading screen, frees images, sets state 5 and
    * marks every actor for removal, then ranks the run's wins unless skipHighScore is set.
    */
   public void finishGame(Graphics graphics) {
      drawLoading(graphics);
      freeImages();
      gameState = 5;
      markAllRemoved();
      if (skipHighScore) {
         return;
      }
      int base = 0;
      // Modes 0 and 3 are not ranked, and in them newRank keeps its old value.
      if (gameMode != 0 && gameMode != 3) {
         int rank;
         for (rank = 0; rank < 5; rank++) {
            int entry = saveData[0 + base + rank];
            // Finds the first row to insert above. More wins goes higher; on equal wins, a run on
            // difficulty 1 goes above an entry whose difficulty field is not 1.
            if ((entry & 0xffff) < wins || (entry & 0xffff) == wins && saveData[12] != 0 && (entry & 0xff0000) != 65536) {
               break;
            }
         }
         if (rank < 5) {
            // Shifts rows rank to 3 down by one; row 4 is overwritten, so the table keeps five
            // rows.
            for (int index = 3; index >= rank; index--) {
               int slot = 0 + base + index;
               saveData[slot + 1] = saveData[slot];
            }
            int slot = 0 + base + rank;
            saveData[slot] = wins;
            // Packs difficulty into bits 16 and up and, in mode 1, the role into bits 24 and up;
            // the ranking screen unpacks the same layout.
            saveData[slot] |= saveData[12] << 16;
            if (gameMode == 1) {
               saveData[slot] |= selectedRole << 24;
            }
            newRank = rank;
            saveRecords();
            return;
         }
         newRank = -1;
      }
   }

   /**
    * gameThread is read by the run loop, so clearing it ends the loop.
    */
   synchronized void stopThread() {
      gameThread = null;
   }

   /**
    * Draws one sprite frame of the given sheet with its anchor at (x, y) in view pixels. Sheets 0
    * to 2 are roles and any other value uses defaultSprites.
    */
   public void drawSprite(Graphics graphics, int x, int y, int sheet, int frame, int flip) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      // Frame id -1 means nothing to draw on this layer.
      if (frame == -1) {
         return;
      }
      if (images[sheet] == null) {
         System.out.println("Error:ImageDrawTK" + sheet);
         return;
      }
      int srcX;
      int srcY;
      int width;
      int height;
      int anchorX;
      int anchorY;
      if (sheet == 0) {
         srcX = spritesRole0[frame][0];
         srcY = spritesRole0[frame][1];
         width = spritesRole0[frame][2];
         height = spritesRole0[frame][3];
         anchorX = spritesRole0[frame][4];
         anchorY = spritesRole0[frame][5];
      } else if (sheet == 1) {
         srcX = spritesRole1[frame][0];
         srcY = spritesRole1[frame][1];
         width = spritesRole1[frame][2];
         height = spritesRole1[frame][3];
         anchorX = spritesRole1[frame][4];
         anchorY = spritesRole1[frame][5];
      } else if (sheet == 2) {
         srcX = spritesRole2[frame][0];
         srcY = spritesRole2[frame][1];
         width = spritesRole2[frame][2];
         height = spritesRole2[frame][3];
         anchorX = spritesRole2[frame][4];
         anchorY = spritesRole2[frame][5];
      } else {
         srcX = defaultSprites[frame][0];
         srcY = defaultSprites[frame][1];
         width = defaultSprites[frame][2];
         height = defaultSprites[frame][3];
         anchorX = defaultSprites[frame][4];
         anchorY = defaultSprites[frame][5];
      }
      // frames past the split point live on the second image of the role
      if (sheet == 0 && srcX >= 87) {
         srcX -= 105;
         sheet += 19;
      } else if (sheet == 1 && srcX >= 122) {
         srcX -= 132;
         sheet += 19;
      } else if (sheet == 2) {
         if (srcX > 151) {
            srcX -= 189;
            sheet += 19;
         } else {
            srcX -= 34;
         }
      }
      // Flipping mirrors the whole image, so the source x is mirrored within the image width and
      // the anchor within the frame width.
      int transform = 0;
      if (flip != 0) {
         anchorX = width - anchorX;
         transform = DirectGraphics.FLIP_HORIZONTAL;
         srcX = images[sheet].getWidth() - srcX - width;
      }
      // Clips the frame to the 128-pixel view by shrinking it and moving the source corner. With x
      // 2, anchor 7 and width 16, left is −5, so width becomes 11, source x grows by 5 and left
      // becomes 0.
      int left = x - anchorX;
      if (left < 0) {
         width += left;
         srcX -= left;
         left = 0;
      } else if (left + width > viewWidth) {
         width = viewWidth - left;
      }
      int top = y - anchorY;
      if (top < 0) {
         height += top;
         srcY -= top;
         top = 0;
      } else if (top + height > viewHeight) {
         height = viewHeight - top;
      }
      graphics.setClip(left, top, width, height);
      // Draws the whole sheet offset so the frame's source corner lands at (left, top); the clip
      // set just before lets only the frame show. Anchor 20 is top-left.
      directGraphics.drawImage(images[sheet], left - srcX, top - srcY, 20, transform);
   }

   /**
    * posY and posX are the whole-pixel part of the 16.16 positions.
    */
   public void move() {
      fixedY[currentActor] += velocityY[currentActor];
      posY[currentActor] = fixedY[currentActor] >> 16;
      fixedX[currentActor] += velocityX[currentActor];
      posX[currentActor] = fixedX[currentActor] >> 16;
   }

   /**
    * Turns movement and basic attack bits into a new state, checking them in priority order: left,
    * right, punch, kick, the two dodges, then the two jumps. It returns false when none is set, so
    * callers can fall back to idle.
    */
   public boolean handleMoveInput(int input) {
      int actorRole = role[currentActor];
      int walkSpeed = characterStats[actorRole][0];
      int dodgeSpeed = characterStats[actorRole][5];
      int backSpeed = characterStats[actorRole][1];
      int jumpX = characterStats[actorRole][3];
      int jumpY = characterStats[actorRole][2];
      int jumpGravity = characterStats[actorRole][4];
      // Any move input zeroes the opponent's combo counter.
      comboCounts[side[target[currentActor]]] = 0;
      if ((input & 1) != 0) {
         if (facing[currentActor] == 0) {
            // Holding back while threatened (bit 0x40) guards instead of walking: state 8, action
            // 21, no horizontal motion.
            if ((actorBits[currentActor] & 0x40) != 0) {
               state[currentActor] = 8;
               actionId[currentActor] = 21;
               velocityX[currentActor] = 0;
               accelX[currentActor] = 0;
            } else {
               state[currentActor] = 2;
               actionId[currentActor] = 1;
               velocityX[currentActor] = -backSpeed;
            }
         } else {
            state[currentActor] = 1;
            actionId[currentActor] = 1;
            velocityX[currentActor] = -walkSpeed;
         }
         moveX();
      } else if ((input & 2) != 0) {
         if (facing[currentActor] == 0) {
            state[currentActor] = 1;
            actionId[currentActor] = 1;
            velocityX[currentActor] = walkSpeed;
         } else if ((actorBits[currentActor] & 0x40) != 0) {
            state[currentActor] = 8;
            actionId[currentActor] = 21;
            velocityX[currentActor] = 0;
            accelX[currentActor] = 0;
         } else {
            state[currentActor] = 2;
            actionId[currentActor] = 1;
            velocityX[currentActor] = backSpeed;
         }
         moveX();
      } else if ((input & 4) != 0) {
         // Punch and kick join the attacker list at once, so a hit box on their first frame can
         // land this tick.
         state[currentActor] = 10;
         actionId[currentActor] = 2;
         addToAttackers();
      } else if ((input & 8) != 0) {
         state[currentActor] = 11;
         actionId[currentActor] = 3;
         addToAttackers();
      } else if ((input & 0x20) != 0) {
         if (facing[currentActor] == 0) {
            state[currentActor] = 3;
         } else {
            state[currentActor] = 4;
         }
         velocityX[currentActor] = dodgeSpeed;
         actionId[currentActor] = 4;
      } else if ((input & 0x10) != 0) {
         if (facing[currentActor] == 0) {
            state[currentActor] = 4;
         } else {
            state[currentActor] = 3;
         }
         velocityX[currentActor] = -dodgeSpeed;
         actionId[currentActor] = 4;
         moveX();
      } else if ((input & 0x80) != 0) {
         // Jumps with 0x80 move right and with 0x40 move left. For role 0 that is 20 px/tick
         // upward, 6.25 px/tick² gravity and 6 px/tick sideways.
         state[currentActor] = 7;
         velocityX[currentActor] = jumpX;
         velocityY[currentActor] = -jumpY;
         accelY[currentActor] = jumpGravity;
         actionId[currentActor] = 5;
         move();
      } else {
         if ((input & 0x40) == 0) {
            return false;
         }
         state[currentActor] = 7;
         actionId[currentActor] = 5;
         velocityX[currentActor] = -jumpX;
         velocityY[currentActor] = -jumpY;
         accelY[currentActor] = jumpGravity;
         move();
      }
      animate();
      return true;
   }

   /**
    * Sorts the queued actors by drawDepth with a selection sort (at most ten entries), then draws
    * each actor's three sprite layers at its position and facing.
    */
   public void drawActors(Graphics graphics) {
      // sort the draw list by depth
      for (int index = 0; index < drawCount - 1; index++) {
         int lowest = index;
         for (int other = index + 1; other < drawCount; other++) {
            if (drawDepth[drawOrder[lowest]] > drawDepth[drawOrder[other]]) {
               lowest = other;
            }
         }
         if (index != lowest) {
            int swap = drawOrder[index];
            drawOrder[index] = drawOrder[lowest];
            drawOrder[lowest] = swap;
         }
      }
      // Later entries are drawn over earlier ones, so the higher drawDepth appears on top.
      for (int index = 0; index < drawCount; index++) {
         int actor = drawOrder[index];
         int x = posX[actor];
         drawSprite(graphics, x, posY[actor], role[actor], frameIdA[actor], facing[actor]);
         drawSprite(graphics, x, posY[actor], role[actor], frameIdB[actor], facing[actor]);
         drawSprite(graphics, x, posY[actor], role[actor], frameIdC[actor], facing[actor]);
      }
   }

   /**
    * Guarding. It slides with friction from a blocked hit and passes wall corrections to the
    * opponent like actSlide.
    */
   public int actBlock() {
      applyFriction();
      moveX();
      int previousX = fixedX[currentActor];
      int opponent = target[currentActor];
      if (clampToStage(currentActor) && (actorBits[currentActor] & 8) != 0) {
         fixedX[opponent] += fixedX[currentActor] - previousX;
         posX[opponent] = fixedX[opponent] >> 16;
      }
      animate();
      int input = inputBits[side[currentActor]];
      // The guard holds only while the actor is still threatened and keeps holding back (bit 1
      // facing right, bit 2 facing left); otherwise it returns to idle.
      if ((actorBits[currentActor] & 0x40) == 0) {
         state[currentActor] = 0;
         actionId[currentActor] = 0;
         animate();
      }
      if (facing[currentActor] == 0 && (input & 1) == 0) {
         state[currentActor] = 0;
         actionId[currentActor] = 0;
         animate();
      }
      if (facing[currentActor] == 1 && (input & 2) == 0) {
         state[currentActor] = 0;
         actionId[currentActor] = 0;
         animate();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Black copy one pixel down-right under the coloured text. The clip covers a 17-px strip of the
    * view at that y.
    */
   public void drawShadowText(Graphics graphics, String text, int x, int y, int anchor, int color) {
      graphics.setColor(0);
      graphics.setClip(originX, y, 128, 17);
      graphics.drawString(text, x + 1, y + 1, anchor);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }

   /**
    * Coordinates are view pixels shifted by the origin. The clip spans from the first point to the
    * second, so callers give the left or upper point first.
    */
   public void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, int color) {
      int startX = x1 + originX;
      int startY = y1 + originY;
      int endX = x2 + originX;
      int endY = y2 + originY;
      graphics.setClip(startX, startY, endX - startX + 1, endY - startY + 1);
      graphics.setColor(color);
      graphics.drawLine(startX, startY, endX, endY);
   }

   /**
    * Acts only when the victim has gone below 0 while the attacker is still at 0 or more. It then
    * starts the knockout sequence: state 17 with a 100-paint countdown, input locked, 8 ticks of
    * red flash, and a round won for the attacker's side.
    */
   public void checkKnockout(int attacker, int victim) {
      if (health[victim] >= 0) {
         return;
      }
      if (health[attacker] < 0) {
         return;
      }
      menuCursor = 100;
      gameState = 17;
      loadStateImages();
      inputLock = true;
      flashActive = true;
      flashKind = 2;
      flashTimer = 8;
      kills[side[attacker]]++;
      // Both fighters get auxValue 3, so any hit freeze in progress lasts three more calls.
      auxValue[victim] = 3;
      auxValue[attacker] = 3;
      // A victim that would resume a ground reaction (13, 21 or 15) is given the launch action 16
      // instead: 14 px/tick upward and 8 px/tick away from the attacker.
      if (resumeAction[victim] == 13 || resumeAction[victim] == 21 || resumeAction[victim] == 15) {
         velocityY[victim] = -917504;
         accelY[victim] = 196608;
         if (facing[attacker] == 0) {
            velocityX[victim] = 524288;
            accelX[victim] = -98304;
         } else {
            velocityX[victim] = -524288;
            accelX[victim] = 98304;
         }
         resumeAction[victim] = 16;
         state[victim] = 16;
         actionId[victim] = 10;
      }
      // Leaves currentActor set to the victim after animating it; callers that still act on the
      // attacker must restore currentActor.
      currentActor = victim;
      animate();
   }

   /**
    * Starts a special from bits 0x400, 0x800 or 0x1000, or a super from 0x2000, with a move that
    * depends on the role. It returns true whenever any of these bits is set, even if no move
    * started, so callers then skip the dash and move checks.
    */
   public boolean handleSpecialInput(int input) {
      if ((input & 0x400) != 0) {
         if (role[currentActor] == 0) {
            actionId[currentActor] = 30;
            state[currentActor] = 25;
            // Role 0's 0x400 move leaps 20 px/tick upward with 6 px/tick² gravity and 4 px/tick
            // forward.
            setMotion(-1310720, 393216, 262144, 0);
         } else if (role[currentActor] == 1) {
            // Roles 1 and 2 throw a projectile here only while bit 0x10 shows none is already out.
            if ((actorBits[currentActor] & 0x10) == 0) {
               actionId[currentActor] = 40;
               state[currentActor] = 26;
            }
         } else if ((actorBits[currentActor] & 0x10) == 0) {
            actionId[currentActor] = 52;
            state[currentActor] = 26;
         }
         // Each of the three special bits adds 2 to the gauge, whether or not a move started.
         power[currentActor] += 2;
      } else if ((input & 0x800) != 0) {
         if (role[currentActor] == 0) {
            actionId[currentActor] = 31;
            state[currentActor] = 26;
            setMotion(-2490368, 917504, 917504, -126976);
         } else if (role[currentActor] == 1) {
            actionId[currentActor] = 30;
            state[currentActor] = 25;
            setMotion(-1310720, 393216, 262144, 0);
         } else {
            actionId[currentActor] = 53;
            state[currentActor] = 27;
         }
         power[currentActor] += 2;
      } else if ((input & 0x1000) != 0) {
         if (role[currentActor] == 0) {
            actionId[currentActor] = 32;
            state[currentActor] = 27;
            actorBits[currentActor] &= ~2;
         } else if (role[currentActor] == 1) {
            actionId[currentActor] = 41;
            state[currentActor] = 27;
            actorBits[currentActor] &= ~2;
            setMotion(0, 0, 851968, -262144);
         } else {
            actionId[currentActor] = 51;
            state[currentActor] = 25;
            setMotion(-1441792, 393216, 262144, 0);
         }
         power[currentActor] += 2;
      } else {
         if ((input & 0x2000) == 0) {
            return false;
         }
         // A super needs the full gauge of 42, spends all of it, and starts a 4-tick blue flash.
         if (power[currentActor] >= 42) {
            if (role[currentActor] == 0) {
               actionId[currentActor] = 36;
               state[currentActor] = 31;
               auxValue[currentActor] = 10;
            } else if (role[currentActor] == 1) {
               actionId[currentActor] = 44;
               state[currentActor] = 30;
               setMotion(0, 0, 720896, -49152);
            } else {
               actionId[currentActor] = 57;
               state[currentActor] = 31;
            }
            power[currentActor] = 0;
            flashActive = true;
            flashKind = 1;
            flashTimer = 4;
         }
      }
      // Joins the attacker list at once so the move's first frame can hit this tick.
      addToAttackers();
      animate();
      return true;
   }

   /**
    * Landing recovery: plays out and returns to idle; it can be hit but not hit back.
    */
   public int actLand() {
      animate();
      returnToIdleOnEnd();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Switches the move-list demo to the role in selection. State 33 loads that role's images next,
    * and player one is reset to idle on the floor at x 30 (1966080 is 30 << 16).
    */
   public void showMoveList(Graphics graphics) {
      gameState = 33;
      freeImages();
      drawLoading(graphics);
      actionId[playerOne] = 0;
      state[playerOne] = 0;
      prevState[playerOne] = -1;
      fixedY[playerOne] = 7340032;
      posY[playerOne] = 112;
      fixedX[playerOne] = 1966080;
      posX[playerOne] = 30;
      role[playerOne] = selection;
   }

   /**
    * Handles the dash bits: 0x100 points right and 0x200 left. Toward the facing direction it
    * dashes (state 5, action 7); away from it it hops back (state 6, action 8) with rise, gravity
    * and deceleration from characterStats.
    */
   public boolean handleDashInput(int input) {
      int actorRole = role[currentActor];
      int dashSpeed = characterStats[actorRole][6];
      int hopX = characterStats[actorRole][7];
      int hopDecel = characterStats[actorRole][8];
      int hopY = characterStats[actorRole][10];
      int hopGravity = characterStats[actorRole][11];
      if ((input & 0x100) != 0) {
         if (facing[currentActor] == 0) {
            state[currentActor] = 5;
            actionId[currentActor] = 7;
            velocityX[currentActor] = dashSpeed;
            moveX();
         } else {
            state[currentActor] = 6;
            actionId[currentActor] = 8;
            velocityX[currentActor] = hopX;
            accelX[currentActor] = -hopDecel;
            velocityY[currentActor] = -hopY;
            accelY[currentActor] = hopGravity;
            move();
         }
      } else {
         if ((input & 0x200) == 0) {
            return false;
         }
         if (facing[currentActor] == 0) {
            state[currentActor] = 6;
            actionId[currentActor] = 8;
            velocityX[currentActor] = -hopX;
            accelX[currentActor] = hopDecel;
            velocityY[currentActor] = -hopY;
            accelY[currentActor] = hopGravity;
            move();
         } else {
            state[currentActor] = 5;
            actionId[currentActor] = 7;
            velocityX[currentActor] = -dashSpeed;
            moveX();
         }
      }
      addToAttackers();
      animate();
      return true;
   }

   /**
    * Horizontal-only move; vertical position is untouched.
    */
   public void moveX() {
      fixedX[currentActor] += velocityX[currentActor];
      posX[currentActor] = fixedX[currentActor] >> 16;
   }

   /**
    * Draws the arena below the 33-px HUD strip: either one frame of the active flash or the floor
    * tiles with fighter shadows.
    */
   public void drawStage(Graphics graphics) {
      if (flashActive) {
         // Kind 0 shows one white frame; kinds 1 and 2 count flashTimer down and end when it
         // reaches 0. On odd values they fill blue or red, and kind 2 fills white on even values.
         if (flashKind == 0) {
            flashActive = false;
            fillRect(graphics, 0, 33, viewWidth, 95, 16777215);
            return;
         }
         if (flashKind == 1) {
            flashTimer--;
            if (flashTimer <= 0) {
               flashActive = false;
            }
            if ((flashTimer & 1) != 0) {
               fillRect(graphics, 0, 33, viewWidth, 95, 255);
               return;
            }
         } else if (flashKind == 2) {
            flashTimer--;
            if (flashTimer <= 0) {
               flashActive = false;
            }
            if ((flashTimer & 1) != 0) {
               fillRect(graphics, 0, 33, viewWidth, 95, 16711680);
               return;
            }
            fillRect(graphics, 0, 33, viewWidth, 95, 16777215);
            return;
         }
      }
      // Eight 16-px floor tiles span the 128-px view; shakeOffset lowers them for this one paint
      // only.
      for (int tile = 0; tile < 8; tile++) {
         graphics.drawImage(images[4], 0 + tile * 16, 33 + shakeOffset, 20);
      }
      shakeOffset = 0;
      // shadows under the fighters
      if (posY[playerOne] == 112) {
         fillRect(graphics, posX[playerOne] - 8 + 2, 110, 13, 5, 3947580);
         fillRect(graphics, posX[playerOne] - 8, 111, 2, 3, 3947580);
         fillRect(graphics, posX[playerOne] - 8 + 15, 111, 2, 3, 3947580);
      } else if (posY[playerOne] >= 82) {
         fillRect(graphics, posX[playerOne] - 5 + 2, 110, 7, 5, 3947580);
         fillRect(graphics, posX[playerOne] - 5, 111, 2, 3, 3947580);
         fillRect(graphics, posX[playerOne] - 5 + 15, 111, 2, 3, 3947580);
      }
      if (posY[playerTwo] == 112) {
         fillRect(graphics, posX[playerTwo] - 8 + 2, 110, 13, 5, 3947580);
         fillRect(graphics, posX[playerTwo] - 8, 111, 2, 3, 3947580);
         fillRect(graphics, posX[playerTwo] - 8 + 15, 111, 2, 3, 3947580);
      } else if (posY[playerTwo] >= 82) {
         fillRect(graphics, posX[playerTwo] - 5 + 2, 110, 7, 5, 3947580);
         fillRect(graphics, posX[playerTwo] - 5, 111, 2, 3, 3947580);
         fillRect(graphics, posX[playerTwo] - 5 + 15, 111, 2, 3, 3947580);
      }
      // When both fighters share a role, player one gets a 12×2 blue bar at its feet.
      if (role[playerOne] == role[playerTwo]) {
         fillRect(graphics, posX[playerOne] - 0 - 6, 112, 12, 2, 255);
      }
   }

   /**
    * Basic punch or kick. On frames flagged 0x100 a special input cancels into the special.
    */
   public int actAttack() {
      animate();
      returnToIdleOnEnd();
      // handleSpecialInput has already added the actor to the attacker list, so this branch skips
      // addToAttackers to avoid a second entry.
      if ((actorFlags[currentActor] & 0x100) != 0 && handleSpecialInput(inputBits[side[currentActor]])) {
         addToReceivers();
         addToDrawList();
         return 0;
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Keeps the push box inside the view, with one extra pixel of margin on the side the actor
    * faces. Returns true when it moved the actor.
    */
   public boolean clampToStage(int actor) {
      int left = posX[actor] + collX[actor] - 0;
      int leftMargin;
      int rightMargin;
      if (facing[actor] == 0) {
         leftMargin = 0;
         rightMargin = 1;
      } else {
         leftMargin = 1;
         rightMargin = 0;
      }
      // With collX −8, collW 16, facing right and posX 3, the box's left edge is −5, so posX
      // becomes 8.
      if (left < 0 + leftMargin) {
         posX[actor] = -collX[actor] + 0 + leftMargin;
         fixedX[actor] = posX[actor] << 16;
         return true;
      }
      if (left + collW[actor] > viewWidth - rightMargin) {
         posX[actor] = viewWidth - collW[actor] - collX[actor] + 0 - rightMargin;
         fixedX[actor] = posX[actor] << 16;
         return true;
      }
      return false;
   }

   /**
    * Removes a fireball after it hits or is cancelled, freeing its owner to throw again.
    */
   public int removeProjectile() {
      actorBits[auxValue[currentActor]] &= ~0x10;
      return 2;
   }

   /**
    * Marks the opponent as threatened even on frames without flag 4, then lists the actor as an
    * attacker only on frames flagged 4.
    */
   public void addToAttackers() {
      markTargetNear();
      if ((actorFlags[currentActor] & 4) == 0) {
         return;
      }
      attackerList[attackerCount] = currentActor;
      attackerCount++;
   }

   /**
    * Black view with a white text in the bottom-right corner (anchor 40 is bottom-right), painted
    * before slow image loads.
    */
   public void drawLoading(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(originX, originY, viewWidth, viewHeight);
      graphics.setColor(16777215);
      graphics.drawString("\u8bfb\u53d6\u4e2d\u2026", originX + viewWidth, originY + viewHeight, 40);
   }

   public int abs(int value) {
      if (value >= 0) {
         return value;
      }
      return -value;
   }

   public void moveY() {
      fixedY[currentActor] += velocityY[currentActor];
      posY[currentActor] = fixedY[currentActor] >> 16;
   }

   /**
    * Reads the four values after a -3 command: x, y, width, height, relative to the actor.
    */
   public void loadBodyBox() {
      bodyX[currentActor] = frameValue(animRole, animState, cursor + 1);
      bodyY[currentActor] = frameValue(animRole, animState, cursor + 2);
      bodyW[currentActor] = frameValue(animRole, animState, cursor + 3);
      bodyH[currentActor] = frameValue(animRole, animState, cursor + 4);
      if (facing[currentActor] != 0) {
         bodyX[currentActor]++;
      }
   }

   /**
    * Value offset positions into the script of a role and state.
    */
   public int frameValue(int actorRole, int actorState, int offset) {
      return frameData[frameOffsets[actorRole][actorState] + offset];
   }

   /**
    * Draws part of an image at view position (x, y), clipping it horizontally to the 128-px view
    * by shrinking width and moving the source x.
    */
   public void drawImageRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
      if (image == null) {
         System.out.println("Error:ImageDraw");
         return;
      }
      if (x < 0) {
         width += x;
         srcX -= x;
         x = 0;
      }
      if (x + width > viewWidth) {
         width = viewWidth - x;
      }
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - srcX, y - srcY, 20);
   }

   /**
    * Menu entry with a black shadow: in the given colour when menuCursor equals item, otherwise
    * white.
    */
   public void drawMenuItem(Graphics graphics, String text, int x, int y, int anchor, int item, int color) {
      graphics.setColor(0);
      graphics.setClip(originX, y, 128, 17);
      graphics.drawString(text, x + 1, y + 1, anchor);
      if (menuCursor == item) {
         graphics.setColor(color);
      } else {
         graphics.setColor(16777215);
      }
      graphics.drawString(text, x, y, anchor);
   }

   /**
    * Pause-menu entry: red when selected, white otherwise, without a shadow.
    */
   public void drawPauseItem(Graphics graphics, String text, int x, int y, int anchor, int item) {
      if (menuCursor == item) {
         graphics.setColor(16711680);
      } else {
         graphics.setColor(16777215);
      }
      graphics.setClip(originX, y, 128, 16);
      graphics.drawString(text, x, y, anchor);
   }

   /**
    * Sets a small bold monospace font on the graphics, which stays in effect until paint sets the
    * default font again.
    */
   public void drawText(Graphics graphics, String text, int x, int y, int anchor) {
      graphics.setClip(originX, y, viewWidth, 16);
      graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
      graphics.drawString(text, x, y, anchor);
   }

   /**
    * Leaves the clip set to the filled rectangle.
    */
   public void fillRect(Graphics graphics, int x, int y, int width, int height, int color) {
      graphics.setClip(x, y, width, height);
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   // unlinks an actor from its side's list and puts it back on the free list
   public void freeActor(int actor) {
      // animValue takes the slot's list number from bits 8 and up of slotState, and animRole the
      // old free-list head; both are animate's scratch fields, so this must not run in the middle
      // of animate.
      animValue = slotState[actor] >> 8;
      animRole = freeSlot;
      // Four unlink cases: only entry, head, tail, or middle of the list.
      if (prevLink[actor] == -1 && nextLink[actor] == -1) {
         listHead[animValue] = -1;
         listTail[animValue] = -1;
      } else if (prevLink[actor] == -1) {
         listHead[animValue] = nextLink[actor];
         prevLink[listHead[animValue]] = -1;
      } else if (nextLink[actor] == -1) {
         listTail[animValue] = prevLink[actor];
         nextLink[listTail[animValue]] = -1;
      } else {
         nextLink[prevLink[actor]] = nextLink[actor];
         prevLink[nextLink[actor]] = prevLink[actor];
      }
      // The freed slot becomes the new free-list head, in front of the previous head when there is
      // one.
      if (animRole == -1) {
         freeSlot = actor;
         prevLink[freeSlot] = -1;
         nextLink[freeSlot] = -1;
      } else {
         prevLink[animRole] = actor;
         freeSlot = actor;
         prevLink[freeSlot] = -1;
         nextLink[freeSlot] = animRole;
      }
      sideCounts[animValue]--;
      actorCount--;
   }

   /**
    * Takes the free-list head, appends it to the tail of list listSide, and sets action, depth,
    * role, state and position (pixels, also stored << 16). Other per-slot arrays keep what the
    * previous occupant left, so callers set facing, side, target and the rest.
    */
   public int spawnActor(int action, int listSide, int depth, int actorRole, int x, int y, int actorState) {
      // Refuses with -1 once 9 slots are in use, so one of the ten slots stays free.
      if (9 <= actorCount) {
         return -1;
      }
      int actor = freeSlot;
      int previousTail = listTail[listSide];
      listTail[listSide] = actor;
      freeSlot = nextLink[freeSlot];
      if (freeSlot != -1) {
         prevLink[freeSlot] = -1;
      }
      if (previousTail == -1) {
         listHead[listSide] = actor;
         prevLink[actor] = -1;
         nextLink[actor] = -1;
      } else {
         nextLink[previousTail] = actor;
         prevLink[actor] = previousTail;
         nextLink[actor] = -1;
      }
      actionId[actor] = action;
      // Low byte 0 means live; the list number goes in bits 8 and up for freeActor.
      slotState[actor] = 0;
      slotState[actor] += listSide << 8;
      sideCounts[listSide]++;
      actorCount++;
      drawDepth[actor] = depth;
      role[actor] = actorRole;
      state[actor] = actorState;
      fixedX[actor] = x << 16;
      fixedY[actor] = y << 16;
      posX[actor] = x;
      posY[actor] = y;
      // prevState −1 makes the first animate start the script from its beginning.
      prevState[actor] = -1;
      actorBits[actor] = 0;
      return actor;
   }

   /**
    * Edges are inclusive, so boxes that only touch count as overlapping.
    */
   public boolean boxesOverlap() {
      return boxAX <= boxBX + boxBW && boxBX <= boxAX + boxAW && boxAY <= boxBY + boxBH && boxBY <= boxAY + boxAH;
   }

   /**
    * Every role gets the same push box, 16 px wide and 20 px tall, centred on x and standing on y.
    */
   public void initCollisionBox(int actorRole, int actor) {
      collX[actor] = -8;
      collY[actor] = -20;
      collW[actor] = 16;
      collH[actor] = 20;
   }

   /**
    * Sets a launch: 32 px/tick upward with 9 px/tick² gravity, and 6 px/tick along currentActor's
    * facing with 0.5 px/tick² drag back.
    */
   public void launchActor(int actor, int speedY, int gravity, int speedX, int drag) {
      velocityY[actor] = -2097152;
      accelY[actor] = 589824;
      if (facing[currentActor] == 0) {
         velocityX[actor] = 393216;
         accelX[actor] = -32768;
      } else {
         velocityX[actor] = -393216;
         accelX[actor] = 32768;
      }
   }

   /**
    * Sets vertical speed and gravity as given, and horizontal speed and drag for a right-facing
    * actor, negating both when facing 1, so callers pass forward values. setMotion(-1310720,
    * 393216, 262144, 0) on a left-facing actor gives 20 px/tick up, 6 px/tick² down and 4 px/tick
    * leftward.
    */
   public void setMotion(int speedY, int gravity, int speedX, int drag) {
      velocityY[currentActor] = speedY;
      accelY[currentActor] = gravity;
      if (facing[currentActor] != 0) {
         speedX = -speedX;
         drag = -drag;
      }
      velocityX[currentActor] = speedX;
      accelX[currentActor] = drag;
   }

   /**
    * Draws the 33-px top strip: portraits, health bars with their red trails, the super gauges,
    * round markers and combo counts. It also moves each shown health one step toward the real
    * value.
    */
   public void drawHud(Graphics graphics) {
      fillRect(graphics, 0, 0, viewWidth, 33, 0);
      // Bars are drawn only when both fighter slot fields are non-negative.
      if (playerOne >= 0 && playerTwo >= 0) {
         int hp = health[playerOne];
         int trail = shownHealth[playerOne];
         if (hp < 0) {
            hp = 0;
         }
         drawFrame(graphics, 1, 1, 20, 21, 16777215);
         drawImageRegion(graphics, images[7 + selectedRole * 2 + 0], 2, 2, 0, 0, 18, 19);
         drawFrame(graphics, 20, 2, 77, 8, 16777215);
         // Bar width equals health in pixels, so full health 75 nearly fills the 77-px frame;
         // negative health is drawn as 0.
         fillRect(graphics, 21, 3, hp, 6, 16776960);
         // The red trail covers health up to shownHealth, for example x 61 to 69 when health is 40
         // and shownHealth 49.
         if (hp != trail) {
            fillRect(graphics, 21 + hp, 3, trail - hp, 6, 16711680);
         }
         drawFrame(graphics, 10, 122, 44, 5, 16777215);
         int gauge = power[playerOne];
         // The gauge is 42 px wide, one pixel per point, so 21 points fill half.
         fillRect(graphics, 11 + gauge, 123, 42 - gauge, 3, 96);
         int gaugeColor = 49407;
         // A full gauge cycles through four colours, using the low two bits of flashPhase.
         if (power[playerOne] == 42) {
            if ((flashPhase & 3) == 0) {
               gaugeColor = 49407;
            } else if ((flashPhase & 3) == 1) {
               gaugeColor = 16711808;
            } else if ((flashPhase & 3) == 2) {
               gaugeColor = 16760848;
            } else {
               gaugeColor = 2162432;
            }
         }
         fillRect(graphics, 11, 123, gauge, 3, gaugeColor);
         fillRect(graphics, 11 + gauge, 123, 42 - gauge, 3, 96);
         graphics.setColor(16777215);
         // One marker per round won, 6 px apart from the left.
         for (int round = 0; round < kills[0]; round++) {
            fillRect(graphics, 1 + round * 6, 23, 5, 5, 255);
            drawFrame(graphics, 1 + round * 6, 23, 5, 5, 16777215);
         }
         if (comboCounts[0] >= 2) {
            drawShadowText(graphics, "" + comboCounts[0] + "\u8fde\u51fb", 5, 40 + menuY, 20, 65535);
         }
         // The trail drains one point per paint.
         if (shownHealth[playerOne] > health[playerOne]) {
            shownHealth[playerOne]--;
         }
         int hpTwo = health[playerTwo];
         int trailTwo = shownHealth[playerTwo];
         if (hpTwo < 0) {
            hpTwo = 0;
         }
         drawFrame(graphics, 107, 1, 20, 21, 16777215);
         drawImageRegion(graphics, images[7 + opponentRole * 2 + 1], 108, 2, 0, 0, 18, 19);
         drawFrame(graphics, 30, 14, 77, 8, 16777215);
         // Player two's bar grows leftward from x 106, so 75 health starts at x 31.
         fillRect(graphics, 106 - hpTwo, 15, hpTwo, 6, 16776960);
         if (hpTwo != trailTwo) {
            fillRect(graphics, 106 - trailTwo, 15, trailTwo - hpTwo, 6, 16711680);
         }
         drawFrame(graphics, 73, 122, 44, 5, 16777215);
         int gaugeTwo = power[playerTwo];
         fillRect(graphics, 74, 123, 42 - gaugeTwo, 3, 96);
         int gaugeColorTwo = 49407;
         if (power[playerTwo] == 42) {
            if ((flashPhase & 3) == 0) {
               gaugeColorTwo = 49407;
            } else if ((flashPhase & 3) == 1) {
               gaugeColorTwo = 16711808;
            } else if ((flashPhase & 3) == 2) {
               gaugeColorTwo = 16760848;
            } else {
               gaugeColorTwo = 2162432;
            }
         }
         fillRect(graphics, 115 - gaugeTwo, 123, gaugeTwo, 3, gaugeColorTwo);
         graphics.setColor(16777215);
         for (int round = 0; round < kills[1]; round++) {
            fillRect(graphics, 123 - round * 6, 23, 5, 5, 255);
            drawFrame(graphics, 123 - round * 6, 23, 5, 5, 16777215);
         }
         if (comboCounts[1] >= 2) {
            drawShadowText(graphics, "" + comboCounts[1] + "\u8fde\u51fb", 112, 40 + menuY, 24, 65535);
         }
         if (shownHealth[playerTwo] > health[playerTwo]) {
            shownHealth[playerTwo]--;
         }
      }
   }

   /**
    * Snaps to the floor at y 112 and switches to the landing action 6 (state 9).
    */
   public void checkLanding() {
      if (posY[currentActor] >= 112) {
         fixedY[currentActor] = 7340032;
         posY[currentActor] = 112;
         state[currentActor] = 9;
         actionId[currentActor] = 6;
         animate();
      }
   }

   /**
    * Role 2 air dash: when its script ends it switches to action 55, the drop.
    */
   public int actAirDash() {
      animate();
      if ((actorFlags[currentActor] & 1) != 0) {
         state[currentActor] = 29;
         actionId[currentActor] = 55;
         animate();
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Victim held during a super (state 22). While the attacker is in states 30 to 32 it only
    * animates; after that it is thrown 14 px/tick upward and 12 px/tick away as action 16. It
    * never joins the receiver list, so it cannot be hit in this action.
    */
   public int actFloored() {
      if (state[target[currentActor]] != 30 && state[target[currentActor]] != 31 && state[target[currentActor]] != 32) {
         velocityY[currentActor] = -917504;
         accelY[currentActor] = 393216;
         if (facing[currentActor] != 0) {
            velocityX[currentActor] = 786432;
            accelX[currentActor] = -131072;
         } else {
            velocityX[currentActor] = -786432;
            accelX[currentActor] = 131072;
         }
         actionId[currentActor] = 16;
         state[currentActor] = 16;
      }
      animate();
      addToDrawList();
      return 0;
   }

   /**
    * Relies on freeActor moving listHead forward, so each loop ends once its list is empty.
    */
   public void freeAllActors() {
      for (int listSide = 0; listSide < 2; listSide++) {
         while (listHead[listSide] != -1) {
            freeActor(listHead[listSide]);
         }
      }
   }

   /**
    * Adds the drag to the speed and stops once the speed is within one drag step of zero. With
    * speed 5 and drag −2 (in pixels), the speed goes 3, then 1, and since 1 ≤ 2 both become 0.
    */
   public void applyFriction() {
      velocityX[currentActor] += accelX[currentActor];
      if (abs(velocityX[currentActor]) <= abs(accelX[currentActor])) {
         velocityX[currentActor] = 0;
         accelX[currentActor] = 0;
      }
   }

   /**
    * Role 2 drop after the air dash, moving at the speed set for it with no gravity; on reaching
    * the floor it turns to face the opponent and plays action 56.
    */
   public int actAirDrop() {
      move();
      animate();
      if (posY[currentActor] >= 112) {
         fixedY[currentActor] = 7340032;
         posY[currentActor] = 112;
         faceTarget();
         state[currentActor] = 30;
         actionId[currentActor] = 56;
         animate();
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Walking continues only while a move input is present each tick. Special input comes first,
    * then dash, then move, and with none of them it returns to idle.
    */
   public int actWalk() {
      animate();
      faceTarget();
      int input = inputBits[side[currentActor]];
      if (!handleSpecialInput(input) && !handleDashInput(input) && !handleMoveInput(input)) {
         state[currentActor] = 0;
         actionId[currentActor] = 0;
         animate();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Getting up. It cannot be hit and returns to idle at the script end, but inputs can start a
    * move at once.
    */
   public int actGetUp() {
      animate();
      returnToIdleOnEnd();
      int previousFacing = facing[currentActor];
      faceTarget();
      int input = inputBits[side[currentActor]];
      if (!handleSpecialInput(input) && !handleDashInput(input)) {
         handleMoveInput(input);
      }
      // If no input changed the state, the facing from before faceTarget is restored, so the
      // get-up animation is not flipped mid-way.
      if (state[currentActor] == 21) {
         facing[currentActor] = previousFacing;
      }
      addToDrawList();
      return 0;
   }

   /**
    * prevState −1 restarts the knockdown script even if the actor was already in state 20.
    */
   public void checkKnockdownLanding() {
      if (posY[currentActor] >= 112) {
         fixedY[currentActor] = 7340032;
         posY[currentActor] = 112;
         state[currentActor] = 20;
         prevState[currentActor] = -1;
         actionId[currentActor] = 11;
         animate();
      }
   }

   /**
    * Role 2 landing after the air drop: still able to hit until the script returns it to idle.
    */
   public int actRecover() {
      animate();
      returnToIdleOnEnd();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Vertical-only fall that ends in the knockdown action 11 on reaching the floor; it cannot be
    * hit while falling.
    */
   public int actFallDown() {
      velocityY[currentActor] += accelY[currentActor];
      moveY();
      animate();
      if (posY[currentActor] >= 112) {
         posY[currentActor] = 112;
         fixedY[currentActor] = 7340032;
         state[currentActor] = 20;
         actionId[currentActor] = 11;
         animate();
      }
      addToDrawList();
      return 0;
   }

   /**
    * Frees images, destroys the MIDlet and asks the system to end it.
    */
   public void exitGame() {
      freeImages();
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
      midlet = null;
      System.gc();
   }

   /**
    * Overwrites record 1 with saveData in the same four-groups-of-7-bits layout the constructor
    * reads; errors are ignored.
    */
   public void saveRecords() {
      byte[] buffer = new byte[88];
      try {
         RecordStore store = RecordStore.openRecordStore("kf", true);
         for (int index = 0; index < 21; index++) {
            int value = saveData[index];
            buffer[index * 4 + 0] = (byte) (value & 0x7f);
            int shifted = value >> 7;
            buffer[index * 4 + 1] = (byte) (shifted & 0x7f);
            int shiftedTwice = shifted >> 7;
            buffer[index * 4 + 2] = (byte) (shiftedTwice & 0x7f);
            buffer[index * 4 + 3] = (byte) (shiftedTwice >> 7 & 0x7f);
         }
         store.setRecord(1, buffer, 0, 84);
         store.closeRecordStore();
      } catch (Exception e) {}
   }

   /**
    * Hop back: the acceleration is changed by column 9 of characterStats each tick, then the actor
    * returns to idle on landing.
    */
   public int actBackstep() {
      velocityY[currentActor] += accelY[currentActor];
      velocityX[currentActor] += accelX[currentActor];
      if (accelX[currentActor] >= 0) {
         accelX[currentActor] -= characterStats[role[currentActor]][9];
      } else {
         accelX[currentActor] += characterStats[role[currentActor]][9];
      }
      move();
      animate();
      if (posY[currentActor] >= 112) {
         fixedY[currentActor] = 7340032;
         posY[currentActor] = 112;
         state[currentActor] = 0;
         actionId[currentActor] = 0;
         animate();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Like checkLanding but into state 33 with the landing action, for the end of specials.
    */
   public void checkSpecialLanding() {
      if (posY[currentActor] >= 112) {
         fixedY[currentActor] = 7340032;
         posY[currentActor] = 112;
         state[currentActor] = 33;
         actionId[currentActor] = 6;
         animate();
      }
   }

   /**
    * Role 1 projectile throw: like actThrowWave, but the fireball is spawned at foot height with
    * role 1's sheet and is removed (action 48) when it hits.
    */
   public int actThrowFireball() {
      animate();
      if ((actorFlags[currentActor] & 0x10) != 0) {
         int fireball = spawnActor(47, 1, 102, 1, posX[currentActor], posY[currentActor], 33);
         if (facing[currentActor] == 0) {
            fixedX[fireball] += 524288;
            velocityX[fireball] = 393216;
         } else {
            fixedX[fireball] -= 524288;
            velocityX[fireball] = -393216;
         }
         posX[fireball] = fixedX[fireball] >> 16;
         auxValue[fireball] = currentActor;
         resumeAction[fireball] = 48;
         resumeState[fireball] = 33;
         actorBits[currentActor] |= 0x10;
         actorBits[fireball] |= 0x20;
         facing[fireball] = facing[currentActor];
         side[fireball] = side[currentActor];
         target[fireball] = target[currentActor];
      }
      returnToIdleOnEnd();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Role 2 special: plays out its script, able to hit and be hit, then returns to idle.
    */
   public int actSpecialPose() {
      animate();
      returnToIdleOnEnd();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Dash continues only while the forward key stays held (bit 2 facing right, bit 1 facing left);
    * releasing it switches to the landing action.
    */
   public int actDash() {
      animate();
      int input = inputBits[side[currentActor]];
      if (facing[currentActor] == 0 && (input & 2) != 0 || facing[currentActor] == 1 && (input & 1) != 0) {
         moveX();
      } else {
         state[currentActor] = 9;
         actionId[currentActor] = 6;
         animate();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Runs every live actor once per tick: list 0 through runActorAction, list 1 through the small
    * switch below. A slot marked for removal on an earlier tick is freed instead of run.
    */
   public void updateActors() {
      currentActor = listHead[0];
      while (currentActor != -1) {
         // A non-zero low byte means removal was requested on an earlier tick.
         if ((slotState[currentActor] & 0xff) == 0) {
            int result = runActorAction();
            clampToStage(currentActor);
            // The threat bit is cleared after the actor's own handler has read it. A bit set on an
            // actor that has already run this tick survives until its next run.
            actorBits[currentActor] &= ~0x40;
            posX[currentActor] = fixedX[currentActor] >> 16;
            posY[currentActor] = fixedY[currentActor] >> 16;
            // A handler's 2 is stored now and acted on at the next update.
            slotState[currentActor] |= result;
            currentActor = nextLink[currentActor];
            continue;
         }
         int next = nextLink[currentActor];
         freeActor(currentActor);
         currentActor = next;
      }
      currentActor = listHead[1];
      while (currentActor != -1) {
         if ((slotState[currentActor] & 0xff) == 0) {
            int result = 0;
            // List 1 actions: 1 plays an effect once, 2 is the idle demo opponent, 47 and 58 are
            // projectiles in flight, 48 removes and 59 fades a projectile.
            switch (actionId[currentActor]) {
               case 1:
                  result = actEffect();
                  break;
               case 2:
                  result = 0;
                  break;
               case 47:
                  result = stepProjectile();
                  break;
               case 48:
                  result = removeProjectile();
                  break;
               case 58:
                  result = stepWave();
                  break;
               case 59:
                  result = fadeProjectile();
                  break;
               default:
                  break;
            }
            posX[currentActor] = fixedX[currentActor] >> 16;
            posY[currentActor] = fixedY[currentActor] >> 16;
            slotState[currentActor] |= result;
            currentActor = nextLink[currentActor];
            continue;
         }
         int next = nextLink[currentActor];
         freeActor(currentActor);
         currentActor = next;
      }
   }

   /**
    * Threatens the opponent when it is within 50 px horizontally.
    */
   public void markTargetNear() {
      int opponent = target[currentActor];
      if (abs(posX[currentActor] - posX[opponent]) <= 50) {
         actorBits[opponent] |= 0x40;
      }
   }

   /**
    * One game step. It pauses on the left soft key during battle, records keys, builds both sides'
    * input bits, runs every actor, keeps the fighters on their sides and apart, resolves hits and
    * clamps the gauges. The attacker, receiver and draw lists are rebuilt from empty each tick.
    */
   public void tick() {
      // The pause key is consumed (currentKey set to 0), so paint does not also treat it as a menu
      // confirm.
      if (currentKey == -6 && gameState == 15 && !paused) {
         paused = true;
         menuCursor = 0;
         selection = 0;
         subSelection = 0;
         currentKey = 0;
      }
      if (paused) {
         return;
      }
      tickCount++;
      flashPhase++;
      historyIndex++;
      historyIndex &= 7;
      // Player one's history gets the key only when player one is human and # is not held;
      // otherwise 0 is written, which detectCombos skips.
      keyHistoryOne[historyIndex] = 0;
      if (aiControlled[playerOne] == 0 && !poundHeld) {
         keyHistoryOne[historyIndex] = currentKey;
      }
      keyHistoryTwo[historyIndex] = 0;
      // Player two's history gets keys only while # is held, so one keypad can drive both
      // fighters.
      if (aiControlled[playerTwo] == 0 && poundHeld) {
         keyHistoryTwo[historyIndex] = currentKey;
      }
      // Input is rebuilt from zero each tick: keys, then combos, then AI, then the lock.
      inputBits[0] = 0;
      inputBits[1] = 0;
      readPlayerKeys();
      detectCombos();
      if (aiControlled[playerOne] != 0) {
         runAi(playerOne);
      }
      if (aiControlled[playerTwo] != 0) {
         runAi(playerTwo);
      }
      if (inputLock) {
         inputBits[0] = 0;
         inputBits[1] = 0;
      }
      // The lists must be empty before updateActors refills them.
      drawCount = 0;
      attackerCount = 0;
      receiverCount = 0;
      updateActors();
      resolveSideSwap();
      separateFighters();
      resolveHits();
      // Specials and hits can push the gauge past 42 during the tick; it is clamped here.
      if (power[playerOne] > 42) {
         power[playerOne] = 42;
      }
      if (power[playerTwo] > 42) {
         power[playerTwo] = 42;
      }
   }

   /**
    * Empties both lists and chains all ten slots into the free list 0 → 9.
    */
   public void resetActors() {
      for (int listSide = 0; listSide < 2; listSide++) {
         listHead[listSide] = -1;
         listTail[listSide] = -1;
         sideCounts[listSide] = 0;
      }
      freeSlot = 0;
      actorCount = 0;
      for (int actor = 0; actor < 10; actor++) {
         if (actor == 0) {
            prevLink[actor] = -1;
            nextLink[actor] = actor + 1;
         } else if (actor == 9) {
            prevLink[actor] = actor - 1;
            nextLink[actor] = -1;
         } else {
            prevLink[actor] = actor - 1;
            nextLink[actor] = actor + 1;
         }
         slotState[actor] = 0;
      }
   }

   /**
    * Keeps the fighters from passing through each other. Unless either current frame carries flag
    * 0x800, a fighter found on the wrong side (compared with swapped) is moved back so the two
    * body boxes meet at the midpoint of their near edges. With the flag, crossing is allowed and
    * swapped follows the new order.
    */
   public void resolveSideSwap() {
      int gap = fixedX[playerOne] - fixedX[playerTwo];
      if ((actorFlags[playerOne] & 0x800) == 0 && (actorFlags[playerTwo] & 0x800) == 0) {
         if (!swapped) {
            if (gap > 0) {
               // Midpoint of player one's body right edge and player two's body left edge; with
               // edges at 70 and 60, both are placed to meet at 65.
               int middle = (posX[playerOne] + bodyX[playerOne] + bodyW[playerOne] + posX[playerTwo] + bodyX[playerTwo]) / 2;
               posX[playerOne] = middle - bodyX[playerOne] - bodyW[playerOne];
               posX[playerTwo] = middle - bodyX[playerTwo];
               fixedX[playerOne] = posX[playerOne] << 16;
               fixedX[playerTwo] = posX[playerTwo] << 16;
               swapped = false;
            }
         } else if (gap < 0) {
            int middle = (posX[playerOne] + bodyX[playerOne] + posX[playerTwo] + bodyX[playerTwo] + bodyW[playerTwo]) / 2;
            posX[playerOne] = middle - bodyX[playerOne];
            posX[playerTwo] = middle - bodyX[playerTwo] - bodyW[playerTwo];
            fixedX[playerOne] = posX[playerOne] << 16;
            fixedX[playerTwo] = posX[playerTwo] << 16;
            swapped = true;
         }
         return;
      }
      if (gap <= 0) {
         swapped = false;
      } else {
         swapped = true;
      }
   }

   /**
    * Keeps a projectile until it is more than 20 px outside the view, then frees its owner to
    * throw again and returns 2 for removal.
    */
   public int checkOffscreen() {
      if (posX[currentActor] - 0 > -20 && posX[currentActor] - 0 < viewWidth + 20) {
         return 0;
      }
      actorBits[auxValue[currentActor]] &= ~0x10;
      return 2;
   }

   /**
    * Starts run on a new thread; gameThread is also the loop condition.
    */
   synchronized void startThread() {
      gameThread = new Thread(this);
      gameThread.start();
   }

   /**
    * Pauses a battle when the canvas is hidden, with the resume item selected.
    */
   public void hideNotify() {
      if (gameState == 15 && !paused) {
         paused = true;
         menuCursor = 0;
         selection = 0;
      }
   }

   /**
    * One-shot effect: plays its script and returns 2 at the end, so the slot is freed on the next
    * update.
    */
   public int actEffect() {
      animate();
      if ((actorFlags[currentActor] & 1) != 0) {
         return 2;
      }
      addToDrawList();
      return 0;
   }

   /**
    * Flies with both velocity and acceleration applied, able to hit throughout, until
    * checkSpecialLanding.
    */
   public int actSpecialFly() {
      velocityY[currentActor] += accelY[currentActor];
      velocityX[currentActor] += accelX[currentActor];
      move();
      animate();
      checkSpecialLanding();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * The wave moves exactly like the fireball.
    */
   public int stepWave() {
      return stepProjectile();
   }

   /**
    * On the splash screen any key skips ahead; otherwise the key waits in pendingKey for the next
    * tick and stays in heldKey until released.
    */
   public void keyPressed(int keyCode) {
      if (gameState == 2) {
         gameState = 4;
         return;
      }
      pendingKey = keyCode;
      heldKey = keyCode;
      if (keyCode == KEY_POUND) {
         poundHeld = true;
      }
   }

   /**
    * Any release clears heldKey, even if another key is still down.
    */
   public void keyReleased(int keyCode) {
      heldKey = 0;
      if (keyCode == KEY_POUND) {
         poundHeld = false;
      }
   }

   /**
    * Plays the projectile's fade and, at its end, frees the owner to throw again and returns 2 for
    * removal.
    */
   public int fadeProjectile() {
      animate();
      if ((actorFlags[currentActor] & 1) != 0) {
         actorBits[auxValue[currentActor]] &= ~0x10;
         return 2;
      }
      addToDrawList();
      return 0;
   }

   /**
    * In the air: punch or kick starts the jump attack (action 9, state 12 or 13) with horizontal
    * drag removed; otherwise the jump continues.
    */
   public int actJump() {
      velocityY[currentActor] += accelY[currentActor];
      animate();
      int input = inputBits[side[currentActor]];
      if ((input & 4) != 0) {
         accelX[currentActor] = 0;
         actionId[currentActor] = 9;
         state[currentActor] = 12;
         animate();
         move();
      } else if ((input & 8) != 0) {
         accelX[currentActor] = 0;
         actionId[currentActor] = 9;
         state[currentActor] = 13;
         animate();
         move();
      } else if ((input & 0x4000) != 0 && role[currentActor] == 2 && posY[currentActor] <= 82) {
         // Same 9-tap air dash as in actRecoil: role 2, at least 30 px up.
         setMotion(983040, 0, 720896, 0);
         actionId[currentActor] = 54;
         state[currentActor] = 28;
         animate();
      } else {
         move();
      }
      checkLanding();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Standing: faces the opponent and accepts special, dash or move input in that priority.
    */
   public int actIdle() {
      faceTarget();
      animate();
      int input = inputBits[side[currentActor]];
      if (!handleSpecialInput(input) && !handleDashInput(input)) {
         handleMoveInput(input);
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Sets removal code 2 on every listed actor; updateActors frees them on the next tick.
    */
   public void markAllRemoved() {
      for (int listSide = 0; listSide < 2; listSide++) {
         for (int actor = listHead[listSide]; actor != -1; actor = nextLink[actor]) {
            slotState[actor] |= 2;
         }
      }
   }

   /**
    * Dodge roll: moves at the speed set by handleMoveInput until the script ends, then returns to
    * idle.
    */
   public int actDodge() {
      animate();
      if ((actorFlags[currentActor] & 1) != 0) {
         state[currentActor] = 0;
         actionId[currentActor] = 0;
         animate();
      } else {
         moveX();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Draws and advances the screen chosen by gameState. Screens read currentKey, which run sets
    * once per tick. Changes between image sets go through drawLoading and freeImages, followed by
    * a state that loads the next screen's images, so only one screen's images are held at a time.
    */
   public void paint(Graphics graphics) {
      graphics.setFont(font);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(originX, originY, viewWidth, viewHeight);
      System.out.println("dx  " + gameState);
      switch (gameState) {
         // The first paints go 0 → 34 → 2: a white screen, then the splash with a 30-paint
         // countdown.
         case 0:
            clearWhite(graphics);
            gameState = 34;
            break;
         case 2:
            clearWhite(graphics);
            loadImage(17);
            // The splash ends when the countdown runs out or when keyPressed jumps to state 4.
            menuCursor--;
            if (menuCursor < 0) {
               gameState = 3;
               break;
            }
            if (menuCursor < 15) {
               drawImageRegion(graphics, images[17], 10, 5, 0, 0, 176, 220);
               break;
            }
            drawImageRegion(graphics, images[17], 10, 5, 0, 0, 176, 220);
            break;
         case 3:
            menuCursor = 0;
            selection = 0;
            subSelection = 0;
            gameState = 4;
            break;
         case 4:
            graphics.setClip(0, 0, 128, 128);
            graphics.drawImage(images[13], 0, 0, 0);
            graphics.setColor(16777215);
            // Any key on the title screen frees its images and goes to state 5.
            if (currentKey != 0) {
               drawLoading(graphics);
               gameState = 5;
               freeImages();
            }
            break;
         // After a run, a new ranking entry is shown first; otherwise the main menu.
         case 5:
            menuCursor = 0;
            selection = 0;
            subSelection = 0;
            if (newRank >= 0) {
               gameState = 10;
               loadStateImages();
               break;
            }
            gameState = 6;
            loadStateImages();
            break;
         case 6:
            {
               if (currentKey == -1) {
                  menuCursor--;
               }
               if (currentKey == -2) {
                  menuCursor++;
               }
               // The five items wrap around in both directions.
               if (menuCursor < 0) {
                  menuCursor = 4;
               }
               if (menuCursor > 4) {
                  menuCursor = 0;
               }
               String[] items = {"\u5f00    \u59cb", "\u8bbe    \u7f6e", "\u5e2e    \u52a9", "\u6392\u884c\u699c",
                       "\u9000    \u51fa"};
               for (int item = 0; item < 5; item++) {
                  drawMenuItem(graphics, items[item], 60 + menuX, item * 25 + menuY, 17, item, 16776960);
               }
               if (currentKey != -6) {
                  break;
               }
               switch (menuCursor) {
                  case 0:
                     gameState = 7;
                     break;
                  case 1:
                     gameState = 9;
                     break;
                  case 2:
                     gameState = 11;
                     menuCursor = 0;
                     break;
                  case 3:
                     gameState = 10;
                     selection = 0;
                     break;
                  case 4:
                     exitGame();
                     break;
                  default:
                     break;
               }
               break;
            }
         // Mode choice with two items; back returns to the main menu.
         case 7:
            if (currentKey == -1) {
               menuCursor--;
            }
            if (currentKey == -2) {
               menuCursor++;
            }
            if (menuCursor < 0) {
               menuCursor = 1;
            }
            if (menuCursor > 1) {
               menuCursor = 0;
            }
            drawMenuItem(graphics, "\u5355\u4eba\u6a21\u5f0f", 60 + menuX, 25 + menuY, 17, 0, 16776960);
            drawMenuItem(graphics, "\u751f\u5b58\u6a21\u5f0f", 60 + menuX, 50 + menuY, 17, 1, 16776960);
            if (currentKey == -7) {
               menuCursor = 0;
               gameState = 6;
            }
            if (currentKey != -6) {
               break;
            }
            switch (menuCursor) {
               case 0:
                  gameMode = 0;
                  gameState = 19;
                  wins = 0;
                  break;
               case 1:
                  gameMode = 1;
                  // Survival with saved wins offers new or continue in state 29 instead of going
                  // straight to role select.
                  if (saveData[15] != 0) {
                     gameState = 29;
                     break;
                  }
                  gameState = 19;
                  wins = 0;
                  survivalHealth[0] = 75;
                  break;
               default:
                  break;
            }
            menuCursor = 0;
            break;
         // Move-list demo: left and right page through three pages per role, the first two shared
         // and the third specific to the role.
         case 8:
            {
               // Back leaves the demo: images freed and both demo actors marked for removal.
               if (currentKey == -7) {
                  gameState = 5;
                  freeImages();
                  markAllRemoved();
                  drawLoading(graphics);
                  flashActive = false;
                  return;
               }
               // Paging left from a role's first page moves to the previous role's last page and
               // reloads that role through showMoveList.
               if (currentKey == -3 && (selection != 0 || subSelection != 0)) {
                  subSelection--;
                  if (subSelection < 0) {
                     selection--;
                     subSelection = 2;
                     showMoveList(graphics);
                     return;
                  }
               }
               if (currentKey == -4 && (selection != 2 || subSelection != 2)) {
                  subSelection++;
                  if (subSelection > 2) {
                     selection++;
                     subSelection = 0;
                     showMoveList(graphics);
                     return;
                  }
               }
               drawActors(graphics);
               graphics.setColor(16777215);
               int pageOffset = 0;
               if (subSelection == 2) {
                  pageOffset = selection * 7;
               }
               String[] lines = {"1 : \u5411\u5de6\u8df3", "2 : \u5411\u53f3\u8df3", "4 : \u5411\u5de6\u79fb\u52a8",
                       "5 : \u5411\u53f3\u79fb\u52a8", "7 : \u5411\u5de6\u56de\u907f",
                       "8 : \u5411\u53f3\u56de\u907f", "", "3 : \u51fa\u62f3", "6 : \u8e22", "\u8df3\u8dc3\u4e2d",
                       "3 : \u8df3\u8dc3\u51fa\u62f3", "6 : \u8df3\u8dc3\u8e22", "", "", "9 3 : \u7ea2\u9b54",
                       "9 6 : \u9739\u96f3\u817f", "9 9 : \u6bd2\u653b", "9 0 9 :", "\u5c0f\u9f20\u54ac", "", "",
                       "9 3 : \u7099\u70ed", "9 6 : \u7ea2\u9b54", "9 9 : \u5170\u82b1", "9 0 9 :",
                       "    \u98de\u9f99\u65a9", "", "", "9 3 : \u5927\u529b\u7403",
                       "9 6 : \u610f\u5ff5\u529b\u5f39\u5c04", "9 9 : \u9053\u5149\u9b54\u5251", "9 0 9 :",
                       "\u5927\u8d85\u7ea7\u9ed1\u9f99\u6ce2", "\u8df3\u8dc3\u4e2d", "9 : \u9b54\u9f99\u5251"};
               for (int row = 0; row < 7; row++) {
                  drawText(graphics, lines[subSelection * 7 + row + pageOffset], 20 + menuX, row * 16 + menuY, 20);
               }
               if (subSelection != 0 || selection != 0) {
                  drawText(graphics, "<-", 0 + menuX, 60 + menuY, 20);
               }
               if (subSelection != 2 || selection != 2) {
                  drawText(graphics, "->", 110 + menuX, 60 + menuY, 20);
               }
               // The demo keeps the gauge full so the super can be tried.
               power[playerOne] = 42;
               if (currentKey != -6) {
                  break;
               }
               // Confirm moves to the next role, wrapping 2 → 0, and reloads through state 33.
               gameState = 33;
               freeImages();
               drawLoading(graphics);
               selection++;
               if (selection > 2) {
                  selection = 0;
               }
               actionId[playerOne] = 0;
               state[playerOne] = 0;
               prevState[playerOne] = -1;
               fixedY[playerOne] = 7340032;
               posY[playerOne] = 112;
               fixedX[playerOne] = 1966080;
               posX[playerOne] = 30;
               role[playerOne] = selection;
               break;
            }
         // Settings: key 1 toggles difficulty between 0 and 1; back saves the record and returns
         // to the menu.
         case 9:
            if (currentKey == KEY_NUM1) {
               saveData[12] ^= 1;
            }
            if (currentKey == -7) {
               gameState = 6;
               saveRecords();
            }
            graphics.setColor(16777215);
            drawText(graphics, "\u8bbe  \u7f6e", 60 + menuX, 25 + menuY, 17);
            drawText(graphics, "1.\u96be\u5ea6", 20 + menuX, 60 + menuY, 20);
            drawText(graphics, MainMidlet.difficultyNames[saveData[12]], 70 + menuX, 60 + menuY, 20);
            break;
         // Ranking screen, five rows starting at selection * 5. Each entry is unpacked as role
         // from bits 24 and up, difficulty from bit 16, and wins from the low 16 bits.
         case 10:
            {
               if (currentKey == -7) {
                  gameState = 6;
                  newRank = -1;
               }
               int firstEntry = selection * 5;
               for (int row = 0; row < 5; row++) {
                  graphics.setColor(16777215);
                  int entry = saveData[0 + row + firstEntry];
                  fillRect(graphics, 7 + menuX, 10 + row * 22 + menuY, 20, 21, 16777215);
                  drawImageRegion(graphics, images[7 + (entry >> 24 & 0xff) * 2], 8 + menuX, 11 + row * 22 + menuY, 0, 0, 18, 19);
                  drawText(graphics, MainMidlet.difficultyNames[entry >> 16 & 1], 53 + menuX, 12 + row * 22 + menuY, 20);
                  drawText(graphics, "" + (entry & 0xffff), 115 + menuX, 12 + row * 22 + menuY, 24);
                  int lineColor;
                  // The newly inserted row blinks on alternate frames.
                  if (newRank == row && (frameCounter & 1) == 0) {
                     lineColor = 16777215;
                  } else {
                     lineColor = 16760864;
                  }
                  drawLine(graphics, 3 + menuX, 31 + row * 22 + menuY, 114 + menuX, 31 + row * 22 + menuY, lineColor);
               }
               break;
            }
         // Help menu with three items.
         case 11:
            drawMenuItem(graphics, "\u63a7\u5236\u65b9\u6cd5", 60 + menuX, 20 + menuY, 17, 0, 16776960);
            drawMenuItem(graphics, "\u6545\u4e8b\u80cc\u666f", 60 + menuX, 45 + menuY, 17, 1, 16776960);
            drawMenuItem(graphics, "\u5173\u4e8e\u6211\u4eec", 60 + menuX, 70 + menuY, 17, 2, 16776960);
            if (currentKey == -7) {
               menuCursor = 2;
               gameState = 6;
            }
            if (currentKey == -1) {
               menuCursor--;
            }
            if (currentKey == -2) {
               menuCursor++;
            }
            if (menuCursor < 0) {
               menuCursor = 2;
            }
            if (menuCursor > 2) {
               menuCursor = 0;
            }
            if (currentKey != -6) {
               break;
            }
            switch (menuCursor) {
               case 0:
                  gameState = 33;
                  // Item 0 builds the move-list demo. Its opponent is placed at x 176, beyond the
                  // view, on list 1 with action 2, which the list-1 switch leaves idle; it exists
                  // so player one has a target.
                  playerTwo = spawnActor(2, 1, 100, 0, 176, 112, 0);
                  aiControlled[playerTwo] = 1;
                  side[playerTwo] = 1;
                  facing[playerTwo] = 1;
                  power[playerTwo] = 0;
                  initCollisionBox(0, playerTwo);
                  playerOne = spawnActor(0, 0, 101, 0, 30, 112, 0);
                  aiControlled[playerOne] = 0;
                  side[playerOne] = 0;
                  power[playerOne] = 0;
                  facing[playerOne] = 1;
                  initCollisionBox(0, playerOne);
                  inputLock = false;
                  target[playerOne] = playerTwo;
                  target[playerTwo] = playerOne;
                  freeImages();
                  drawLoading(graphics);
                  selection = 0;
                  subSelection = 0;
                  // Returns early, skipping the cursor reset at the end of this case.
                  return;
               case 1:
                  selection = 0;
                  gameState = 12;
                  break;
               case 2:
                  gameState = 13;
                  break;
               default:
                  break;
            }
            menuCursor = 0;
            break;
         case 12:
            {
               if (currentKey == -7) {
                  menuCursor = 1;
                  gameState = 11;
               }
               if (currentKey == -4) {
                  selection++;
                  if (selection > 5) {
                     selection = 0;
                  }
               }
               if (currentKey == -3) {
                  selection--;
                  if (selection < 0) {
                     selection = 0;
                  }
               }
               graphics.setColor(16777215);
               String[] story = {"\u51fa\u8eab\u4e3a\u4e2d\u56fd\u6b66", "\u672f\u4e16\u5bb6\u7684\u7f8e\u5e73",
                       "\u5728\u5230\u4e16\u754c\u5386\u7ec3", "\u7684\u9014\u4e2d\u8ba4\u8bc6\u4e86",
                       "\u4e00\u4f4d\u975e\u5e38\u80fd\u6253", "\u7684\u82f1\u56fd\u5973\u5b69\u9732",
                       "\u96c5\uff0c2\u4e2a\u4eba\u4e00", "\u62cd\u5373\u5408\uff0c\u4e00\u8d77",
                       "\u4e3a\u4e86\u83b7\u5f97\u66f4\u5f3a", "\u7684\u80fd\u529b\u800c\u65c5\u884c.",
                       "\u4f46\u5374\u9047\u5230\u4e861", "\u4f4d\u65e5\u672c\u5fcd\u8005\u7684",
                       "\u540e\u88d4\u90aa\u5ff5\uff0c\u6b64", "\u4eba\u51f6\u6b8b\u9738\u9053\uff0c",
                       "\u6700\u5927\u7684\u7231\u597d\u5c31", "\u662f\u5bfb\u627e\u5bf9\u624b\u5e76",
                       "\u5c06\u5176\u6740\u6b7b\uff0c", "\u56db\u5904\u5bfb\u627e2\u5973\u5b69",
                       "\u7684\u8e2a\u8ff9\uff0c\u60f3\u8981", "\u628a\u4ed6\u4eec\u81f3\u4e8e",
                       "\u6b7b\u5730\u3002", "", "", "", ""};
               for (int row = 0; row < 4; row++) {
                  drawText(graphics, story[row + selection * 4], 5 + menuX, 20 + row * 16 + menuY, 20);
               }
               if (selection < 5) {
                  drawText(graphics, "->", 60 + menuX, 100 + menuY, 24);
               } else {
                  drawText(graphics, "<-", 60 + menuX, 100 + menuY, 20);
               }
               drawText(graphics, "\u6545\u4e8b\u80cc\u666f", 60 + menuX, 0 + menuY, 17);
               break;
            }
         // Two credit pages, toggled with up or down.
         case 13:
            if (currentKey == -7) {
               menuCursor = 2;
               gameState = 11;
            }
            if (currentKey == -1 || currentKey == -2) {
               creditsPage = !creditsPage;
            }
            if (creditsPage) {
               graphics.setColor(16777215);
               drawText(graphics, "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", 65 + menuX, 5 + menuY, 17);
               drawText(graphics, "\u6f14\u793a\u51fa\u54c1", 65 + menuX, 20 + menuY, 17);
               drawText(graphics, "\u5730\u5740:\u793a\u4f8b\u8def1\u53f7", 65 + menuX, 35 + menuY, 17);
               drawText(graphics, "\u793a\u4f8b\u5927\u53a6", 65 + menuX, 60 + menuY, 17);
               drawText(graphics, "A\u5ea7", 65 + menuX, 75 + menuY, 17);
               drawText(graphics, "\u5ba2\u670d\u4fe1\u606f", 65 + menuX, 95 + menuY, 17);
               break;
            }
            graphics.setColor(16777215);
            drawText(graphics, "000-12345678", 65 + menuX, 5 + menuY, 17);
            drawText(graphics, "\u7f51\u5740\uff1a", 65 + menuX, 20 + menuY, 17);
            drawText(graphics, "help@studio.example", 65 + menuX, 35 + menuY, 17);
            break;
         // Live battle is drawn here but advanced by tick. While paused, a two-item menu appears:
         // back or item 0 resumes, item 1 ends the game through finishGame.
         case 15:
            drawStage(graphics);
            drawActors(graphics);
            drawHud(graphics);
            if (!paused) {
               return;
            }
            fillRect(graphics, 15 + menuX, 38 + menuY, 90, 48, 255);
            drawFrame(graphics, 15 + menuX, 38 + menuY, 90, 48, 16777215);
            graphics.setColor(16777215);
            drawPauseItem(graphics, "\u7ee7\u7eed\u6e38\u620f", 60 + menuX, 46 + menuY, 17, 0);
            drawPauseItem(graphics, "\u56de\u4e3b\u83dc\u5355", 60 + menuX, 62 + menuY, 17, 1);
            if (currentKey == -1) {
               menuCursor--;
            }
            if (currentKey == -2) {
               menuCursor++;
            }
            if (menuCursor < 0) {
               menuCursor = 1;
            }
            if (menuCursor > 1) {
               menuCursor = 0;
            }
            if (currentKey == -7) {
               paused = false;
            }
            if (currentKey != -6) {
               break;
            }
            if (menuCursor == 0) {
               paused = false;
            }
            if (menuCursor == 1) {
               finishGame(graphics);
               paused = false;
            }
            break;
         // Round intro. menuCursor starts at 15, the banner shows while it is between 2 and 6, and
         // the fight begins after 16 paints, when input unlocks and tickCount restarts.
         case 16:
            drawStage(graphics);
            drawActors(graphics);
            drawHud(graphics);
            menuCursor--;
            if (menuCursor > 1 && menuCursor < 7) {
               drawImageRegion(graphics, images[6], 39 + menuX, 70 + menuY, 0, 0, 42, 20);
            }
            if (menuCursor < 0) {
               tickCount = 0;
               gameState = 15;
               inputLock = false;
            }
            break;
         // After a knockout, menuCursor counts down from 100.
         case 17:
            drawStage(graphics);
            drawActors(graphics);
            drawHud(graphics);
            menuCursor--;
            // Once either fighter stands idle, the countdown jumps to 30 if it is higher; from
            // then on the banner shows until it reaches 5.
            if (state[playerOne] == 0 || state[playerTwo] == 0 || menuCursor < 30) {
               if (menuCursor > 30) {
                  menuCursor = 30;
               }
               if (menuCursor > 5) {
                  drawImageRegion(graphics, images[5], 39 + menuX, 70 + menuY, 0, 0, 41, 20);
               }
            }
            if (menuCursor >= 0) {
               break;
            }
            // Single-player rounds continue until a side has 3 round wins; survival ends after one
            // round.
            if (kills[0] < 3 && kills[1] < 3 && gameMode == 0) {
               gameState = 22;
               break;
            }
            // selection keeps the winner's role for the ending text, and subSelection keeps player
            // one's health, which is 0 or more exactly when player one won.
            gameState = 23;
            if (health[playerOne] >= 0) {
               selection = role[playerOne];
            } else {
               selection = role[playerTwo];
            }
            subSelection = health[playerOne];
            opponentHealth = health[playerTwo];
            break;
         // Goes to the survival fighter picker, reached from the continue menu.
         case 18:
            gameState = 20;
            loadStateImages();
            menuCursor = 0;
            break;
         // Role select. Confirm frees the portraits and moves to state 26, which picks the
         // opponent.
         case 19:
            if (currentKey == -7) {
               gameState = 7;
               menuCursor = 0;
            }
            if (currentKey == -3) {
               menuCursor--;
            }
            if (currentKey == -4) {
               menuCursor++;
            }
            if (menuCursor < 0) {
               menuCursor = 2;
            }
            if (menuCursor > 2) {
               menuCursor = 0;
            }
            if (currentKey == -6) {
               selectedRole = menuCursor;
               freeImage(7);
               freeImage(8);
               freeImage(9);
               freeImage(10);
               freeImage(11);
               freeImage(12);
               gameState = 26;
               break;
            }
            for (int slot = 0; slot < 3; slot++) {
               int color = 16777215;
               if (menuCursor == slot) {
                  if ((frameCounter & 3) == 0) {
                     color = 16776960;
                  } else if ((frameCounter & 3) == 1) {
                     color = 16777040;
                  } else if ((frameCounter & 3) == 2) {
                     color = 16777120;
                  }
                  fillRect(graphics, menuCursor * 30 + menuX + 20, 64 + menuY, 25, 5, color);
                  fillRect(graphics, menuCursor * 30 + menuX + 21, 65 + menuY, 23, 5, color);
               }
               fillRect(graphics, slot * 30 + menuX + 20, 27 + menuY, 25, 35, 16777215);
               fillRect(graphics, slot * 30 + menuX + 21, 28 + menuY, 23, 33, 0);
            }
            drawImageRegion(graphics, images[7], 24 + menuX, 29 + menuY, 0, 0, 17, 32);
            drawImageRegion(graphics, images[9], 52 + menuX, 29 + menuY, 0, 0, 22, 32);
            drawImageRegion(graphics, images[11], 82 + menuX, 29 + menuY, 0, 0, 22, 32);
            drawMenuItem(graphics, MainMidlet.roleNames[menuCursor], 60 + menuX, 80 + menuY, 17, menuCursor, 16776960);
            graphics.setColor(16777215);
            drawText(graphics, "<-", 10 + menuX, 80 + menuY, 20);
            drawText(graphics, "->", 100 + menuX, 80 + menuY, 20);
            break;
         // Survival fighter picker. The cursor skips fighters whose carried health is below 0,
         // which needs at least one entry of 0 or more.
         case 20:
            {
               if (currentKey == -7) {
                  gameState = 7;
                  menuCursor = 0;
               }
               int step = 0;
               if (currentKey == -1) {
                  step = -1;
               }
               if (currentKey == -2) {
                  step = 1;
               }
               // If the fighter under the cursor is out, the cursor steps forward even without a
               // key press.
               if (step == 0 && survivalHealth[menuCursor] < 0) {
                  step = 1;
               }
               // skip fighters that have no health left
               do {
                  menuCursor += step;
                  if (menuCursor < 0) {
                     menuCursor = 2;
                  }
                  if (menuCursor > 2) {
                     menuCursor = 0;
                  }
               } while (survivalHealth[menuCursor] < 0);
               if (currentKey == -6 && survivalHealth[menuCursor] >= 0) {
                  selectedRole = menuCursor;
                  gameState = 26;
                  break;
               }
               int color = 16777215;
               for (int slot = 0; slot < 3; slot++) {
                  drawMenuItem(graphics, MainMidlet.roleNames[slot], 30 + menuX, 24 + slot * 30 + menuY, 20, slot, 16776960);
                  if (menuCursor == slot) {
                     if ((frameCounter & 3) == 0) {
                        color = 16776960;
                     } else if ((frameCounter & 3) == 1) {
                        color = 16777040;
                     } else if ((frameCounter & 3) == 2) {
                        color = 16777120;
                     }
                  }
                  fillRect(graphics, 6 + menuX, 23 + slot * 30 + menuY, 22, 23, color);
                  drawImageRegion(graphics, images[7 + slot * 2], 8 + menuX, 25 + slot * 30 + menuY, 0, 0, 18, 19);
               }
               graphics.setColor(16777215);
               drawText(graphics, "\u80dc\u5229:" + wins, 110 + menuX, 0 + menuY, 24);
               for (int slot = 0; slot < 3; slot++) {
                  drawFrame(graphics, 35 + menuX, 42 + slot * 32 + menuY, 77, 7, 16777215);
                  fillRect(graphics, 36 + menuX, 43 + slot * 32 + menuY, survivalHealth[slot], 5, 16776960);
               }
               break;
            }
         // Spawns the computer fighter at x 94 and the player at x 34, both on list 0, then falls
         // into the round reset.
         case 21:
            playerTwo = spawnActor(0, 0, 100, opponentRole, 94, 112, 0);
            aiControlled[playerTwo] = 1;
            side[playerTwo] = 1;
            power[playerTwo] = 0;
            initCollisionBox(opponentRole, playerTwo);
            playerOne = spawnActor(0, 0, 101, selectedRole, 34, 112, 0);
            aiControlled[playerOne] = 0;
            side[playerOne] = 0;
            power[playerOne] = 0;
            initCollisionBox(selectedRole, playerOne);
            target[playerOne] = playerTwo;
            target[playerTwo] = playerOne;
            // falls through to reset the round
         case 22:
            // Resets both fighters for a new round: positions, facing each other, idle, and input
            // locked for the intro.
            swapped = false;
            inputLock = true;
            posX[playerOne] = 34;
            fixedX[playerOne] = posX[playerOne] << 16;
            posY[playerOne] = 112;
            fixedY[playerOne] = 7340032;
            facing[playerOne] = 0;
            actorBits[playerOne] = 0;
            actionId[playerOne] = 0;
            state[playerOne] = 0;
            posX[playerTwo] = 94;
            fixedX[playerTwo] = posX[playerTwo] << 16;
            posY[playerTwo] = 112;
            fixedY[playerTwo] = 7340032;
            facing[playerTwo] = 1;
            actorBits[playerTwo] = 0;
            actionId[playerTwo] = 0;
            state[playerTwo] = 0;
            // In survival the player keeps the health carried from the last fight; the computer
            // always starts with 75.
            if (gameMode == 1) {
               health[playerOne] = survivalHealth[0];
               shownHealth[playerOne] = survivalHealth[0];
            } else {
               health[playerOne] = 75;
               shownHealth[playerOne] = 75;
            }
            health[playerTwo] = 75;
            shownHealth[playerTwo] = 75;
            // Starts the 16-paint round intro.
            menuCursor = 15;
            gameState = 16;
            loadStateImages();
            break;
         // Round result. subSelection holds player one's final health, 0 or more on a win.
         case 23:
            freeImages();
            markAllRemoved();
            if (subSelection >= 0) {
               wins++;
               if (gameMode == 1) {
                  // Survival bonus shrinks with fight length, with a floor of 20. Finishing at
                  // tick 150 gives 25, so 40 health becomes 65; the sum is capped at 75.
                  int bonus = (900 - tickCount) / 30;
                  if (bonus < 20) {
                     bonus = 20;
                  }
                  survivalHealth[0] = subSelection;
                  survivalHealth[0] += bonus;
                  if (survivalHealth[0] >= 75) {
                     survivalHealth[0] = 75;
                  }
                  gameState = 26;
                  // Saves role, wins and health so the run can be continued later from state 30.
                  saveData[14] = selectedRole;
                  saveData[15] = wins;
                  saveData[16] = survivalHealth[0];
                  saveRecords();
                  break;
               }
               gameState = 24;
               break;
            }
            gameState = 24;
            break;
         // Prepares the ending screen with a 100-paint countdown.
         case 24:
            gameState = 25;
            loadStateImages();
            menuCursor = 100;
            break;
         case 25:
            fillRect(graphics, 0, 0, viewWidth, viewHeight, 0);
            fillRect(graphics, 0, 0, 72, 37, 3355647);
            fillRect(graphics, 0, 39, 72, 37, 13369344);
            fillRect(graphics, 0, 78, 72, 37, 13369599);
            fillRect(graphics, 75, 0, 25, 115, 16750848);
            fillRect(graphics, 102, 0, 75, 24, 16777215);
            fillRect(graphics, 102, 27, 75, 88, 13434675);
            fillRect(graphics, 0, 118, 176, 3, 16750899);
            fillRect(graphics, 0, 184, 176, 3, 16750899);
            graphics.setColor(16777215);
            // A single-player win with 2 or more wins shows the role's closing line; otherwise a
            // two-line quote chosen by the winner's role.
            if (gameMode == 0 && subSelection >= 0 && wins >= 2) {
               drawText(graphics,
                       (new String[]{"\u8fd8\u53ef\u4ee5\u561b.", "\u4e0d\u9519...",
                       "\u8c22\u8c22\uff01\u4f60\u7684\u652f\u6301"})[selection], 5 + menuX, 100 + menuY, 20);
            } else {
               String[] quotes = {"\u597d\u5174\u594b\u7684\u4e00\u573a", "",
                       "\u770b\u6708\u4eae\u7684\u65f6\u5019\uff0c", "\u8bb0\u4f4f\u6211",
                       "\u8bf7\u591a\u6307\u6559", ""};
               drawText(graphics, quotes[selection * 2], 5 + menuX, 90 + menuY, 20);
               drawText(graphics, quotes[selection * 2 + 1], 5 + menuX, 106 + menuY, 20);
            }
            menuCursor--;
            if (menuCursor >= 0 && currentKey != -6) {
               break;
            }
            // Player one won with 2 or more wins: the run ends with the 40-paint game-over screen.
            // Won with fewer: next opponent. Lost: game over.
            if (subSelection >= 0) {
               if (wins >= 2) {
                  menuCursor = 40;
                  gameState = 28;
               } else {
                  gameState = 26;
               }
            } else {
               menuCursor = 40;
               gameState = 28;
            }
            freeImages();
            break;
         // Chooses the next opponent, frees sprite tables neither fighter needs and loads the two
         // that are needed.
         case 26:
            if (gameMode == 0) {
               // Single-player opponent by role and wins: role 0 meets 2 then 1, role 1 meets 2
               // then 0, and role 2 meets 0 then 1.
               opponentRole = (new byte[][]{{2, 1}, {2, 0}, {0, 1}})[selectedRole][wins];
            } else if (!spawnFixed) {
               // roll is 0 to 255: 0–81 gives role 0, 82–163 role 1, and 164–255 role 2.
               int roll = random.nextInt() & 0xff;
               if (roll < 82) {
                  opponentRole = 0;
               } else if (roll < 164) {
                  opponentRole = 1;
               } else {
                  opponentRole = 2;
               }
            }
            if (opponentRole != 0 && selectedRole != 0) {
               spritesRole0 = null;
            }
            if (opponentRole != 1 && selectedRole != 1) {
               spritesRole1 = null;
            }
            if (opponentRole != 2 && selectedRole != 2) {
               spritesRole2 = null;
            }
            loadSpriteTable(opponentRole);
            loadSpriteTable(selectedRole);
            kills[0] = 0;
            kills[1] = 0;
            introCountB = 0;
            introCountA = 0;
            // Starts the 20-paint versus screen with fresh round counts.
            menuCursor = 20;
            gameState = 27;
            loadStateImages();
            break;
         case 27:
            {
               if (gameMode == 1) {
                  graphics.setColor(16777215);
                  drawText(graphics, "\u80dc\u5229:" + wins, 110 + menuX, 10 + menuY, 24);
               }
               // Each phase lasts 8 paints of the countdown.
               int phase = menuCursor >> 3;
               if (phase == 3) {
                  introCountA++;
               } else if (phase == 2) {
                  introCountB++;
                  introCountA = 0;
               } else if (phase == 1) {
                  introCountB = 0;
                  introCountA--;
               } else {
                  introCountB--;
                  introCountA = 0;
               }
               drawLine(graphics, 0 + menuX, 30 + menuY, 120 + menuX, 30 + menuY, 16777215);
               drawLine(graphics, 0 + menuX, 100 + menuY, 120 + menuX, 100 + menuY, 16777215);
               fillRect(graphics, 10 + menuX, 50 + menuY, 20, 21, 16777215);
               drawImageRegion(graphics, images[7 + selectedRole * 2], 11 + menuX, 51 + menuY, 0, 0, 18, 19);
               fillRect(graphics, 90 + menuX, 50 + menuY, 20, 21, 16777215);
               drawImageRegion(graphics, images[7 + opponentRole * 2 + 1], 91 + menuX, 51 + menuY, 0, 0, 18, 19);
               graphics.setColor(16777215);
               String[] shortNames = {"\u5e73", "\u5ff5", "\u96c5"};
               drawText(graphics, shortNames[selectedRole], 10 + menuX, 80 + menuY, 20);
               drawText(graphics, shortNames[opponentRole], 110 + menuX, 80 + menuY, 24);
               drawText(graphics, "\u5bf9", 60 + menuX, 50 + menuY, 17);
               menuCursor--;
               // The versus screen ends when the countdown runs out or any key is pressed.
               if (menuCursor >= 0 && currentKey != -6 && currentKey == 0) {
                  break;
               }
               drawLoading(graphics);
               freeImages();
               gameState = 21;
               break;
            }
         // Game-over text for 40 paints or until confirm, then finishGame ranks the run.
         case 28:
            graphics.setColor(16777215);
            drawText(graphics, "\u6e38\u620f\u7ed3\u675f", 60 + menuX, 60 + menuY, 17);
            menuCursor--;
            if (menuCursor >= 0 && currentKey != -6) {
               break;
            }
            drawLoading(graphics);
            freeImages();
            finishGame(graphics);
            break;
         // New or continue. Up or down toggles between the two items, since menuCursor & 1 keeps
         // it at 0 or 1.
         case 29:
            if (currentKey == -1 || currentKey == -2) {
               menuCursor++;
               menuCursor &= 1;
            }
            drawMenuItem(graphics, "\u65b0\u7684\u6218\u6597", 60 + menuX, 40 + menuY, 17, 0, 16776960);
            drawMenuItem(graphics, "\u7ee7\u7eed\u6218\u6597", 60 + menuX, 70 + menuY, 17, 1, 16776960);
            if (currentKey == -7) {
               menuCursor = 0;
               gameState = 7;
            }
            if (currentKey != -6) {
               break;
            }
            // A new run resets wins and health.
            if (menuCursor == 0) {
               skipHighScore = false;
               if (gameMode == 1) {
                  gameState = 19;
                  wins = 0;
                  survivalHealth[0] = 75;
               } else {
                  gameState = 18;
                  wins = 0;
                  survivalHealth[0] = 75;
                  survivalHealth[1] = 75;
                  survivalHealth[2] = 75;
                  startHealth = 75;
                  spawnFixed = false;
               }
            } else {
               skipHighScore = false;
               if (gameMode == 1) {
                  gameState = 30;
               } else {
                  gameState = 18;
                  wins = saveData[17];
                  survivalHealth[0] = saveData[18];
                  // Stored health above 75 marks that fighter as out (−1).
                  if (survivalHealth[0] > 75) {
                     survivalHealth[0] = -1;
                  }
                  survivalHealth[1] = saveData[19];
                  if (survivalHealth[1] > 75) {
                     survivalHealth[1] = -1;
                  }
                  survivalHealth[2] = saveData[20];
                  if (survivalHealth[2] > 75) {
                     survivalHealth[2] = -1;
                  }
                  startHealth = 75;
                  spawnFixed = false;
               }
            }
            menuCursor = 0;
            break;
         // Shows the saved survival run; confirm restores wins, health and role and goes to
         // opponent selection.
         case 30:
            if (currentKey == -7) {
               menuCursor = 1;
               gameState = 29;
            }
            if (currentKey == -6) {
               wins = saveData[15];
               survivalHealth[0] = saveData[16];
               // Stored health above 75 marks the fighter as out (−1), as in state 29.
               if (survivalHealth[0] > 75) {
                  survivalHealth[0] = -1;
               }
               selectedRole = saveData[14];
               gameState = 26;
            }
            graphics.setColor(16777215);
            drawText(graphics, "\u80dc\u5229:" + saveData[15], 60 + menuX, 50 + menuY, 20);
            fillRect(graphics, 20 + menuX, 50 + menuY, 20, 21, 16777215);
            drawFrame(graphics, 20 + menuX, 80 + menuY, 77, 7, 16777215);
            fillRect(graphics, 21 + menuX, 81 + menuY, saveData[16], 5, 16776960);
            break;
         case 31:
            if (currentKey == -7) {
               menuCursor = 0;
               gameState = 29;
            }
            break;
         // Loads the demo role's two sheets and its sprite table, then shows the move list.
         case 33:
            gameState = 8;
            loadImage(0 + selection);
            loadImage(0 + selection + 19);
            loadSpriteTable(selection);
            break;
         // Splash setup: 30-paint countdown, and the splash images are loaded.
         case 34:
            clearWhite(graphics);
            gameState = 2;
            menuCursor = 30;
            loadStateImages();
            break;
         default:
            break;
      }
   }

   /**
    * Role 0's charge super. It keeps charging while 9 stays held (0x8000) and ends on release or
    * once auxValue, set to 10, drops below zero on the 11th tick; then it switches to the release,
    * action 37.
    */
   public int actHoldSpecial() {
      animate();
      auxValue[currentActor]--;
      int input = inputBits[side[currentActor]];
      if (auxValue[currentActor] < 0 || (input & 0x8000) == 0) {
         actionId[currentActor] = 37;
         state[currentActor] = 32;
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   // pushes the two fighters apart when their collision boxes overlap
   public void separateFighters() {
      // Skipped while either fighter's current frame carries flag 0x20.
      if ((actorFlags[playerOne] & 0x20) == 0 && (actorFlags[playerTwo] & 0x20) == 0) {
         boxAX = collX[playerOne];
         boxAY = collY[playerOne];
         boxAW = collW[playerOne];
         boxAH = collH[playerOne];
         // A left-facing box is mirrored around the actor's x: −x − width.
         if (facing[playerOne] == 1) {
            boxAX = -boxAX - boxAW;
         }
         boxAX += posX[playerOne];
         boxAY += posY[playerOne];
         boxBX = collX[playerTwo];
         boxBY = collY[playerTwo];
         boxBW = collW[playerTwo];
         boxBH = collH[playerTwo];
         if (facing[playerTwo] == 1) {
            boxBX = -boxBX - boxBW;
         }
         boxBX += posX[playerTwo];
         boxBY += posY[playerTwo];
         if (boxesOverlap()) {
            if (boxAX < boxBX) {
               // Both boxes are placed to meet at the midpoint of their overlap. With A at 50–66
               // and B starting at 60, the middle is 63, so player one's box ends at 63 and player
               // two's begins there.
               int middle = (boxAX + boxAW + boxBX) / 2;
               posX[playerOne] = middle - collW[playerOne] - collX[playerOne];
               fixedX[playerOne] = posX[playerOne] << 16;
               posX[playerTwo] = middle - collX[playerTwo];
               fixedX[playerTwo] = posX[playerTwo] << 16;
               // If a wall clamp moves one fighter, the other is placed flush against it, so the
               // pair is never pushed through the wall.
               if (clampToStage(playerOne)) {
                  posX[playerTwo] = posX[playerOne] + collX[playerOne] + collW[playerOne] - collX[playerTwo];
                  fixedX[playerTwo] = posX[playerTwo] << 16;
               }
               if (clampToStage(playerTwo)) {
                  posX[playerOne] = posX[playerTwo] + collX[playerTwo] - collW[playerOne] - collX[playerOne];
                  fixedX[playerOne] = posX[playerOne] << 16;
               }
            } else {
               int middle = (boxBX + boxBW + boxAX) / 2;
               posX[playerTwo] = middle - collW[playerTwo] - collX[playerTwo];
               fixedX[playerTwo] = posX[playerTwo] << 16;
               posX[playerOne] = middle - collX[playerOne];
               fixedX[playerOne] = posX[playerOne] << 16;
               if (clampToStage(playerOne)) {
                  posX[playerTwo] = posX[playerOne] + collX[playerOne] - collW[playerTwo] - collX[playerTwo];
                  fixedX[playerTwo] = posX[playerTwo] << 16;
               }
               if (clampToStage(playerTwo)) {
                  posX[playerOne] = posX[playerTwo] + collX[playerTwo] + collW[playerTwo] - collX[playerOne];
                  fixedX[playerOne] = posX[playerOne] << 16;
               }
            }
         }
      }
   }

   /**
    * Ticks every 150 ms until stopThread clears gameThread. currentKey takes the press stored by
    * keyPressed and pendingKey is cleared, so each press is seen for one tick by both tick() and
    * paint().
    */
   public void run() {
      while (gameThread != null) {
         try {
            Thread.sleep(150);
         } catch (Exception e) {}
         currentKey = pendingKey;
         pendingKey = 0;
         tick();
         repaint();
         frameCounter++;
      }
   }

   /**
    * Role 2 aerial special: switches to state 34 once it starts falling, can hit only while
    * rising, and lands into the landing action.
    */
   public int actAerialSpecial() {
      velocityY[currentActor] += accelY[currentActor];
      if (velocityY[currentActor] >= 0) {
         state[currentActor] = 34;
         animate();
      }
      move();
      animate();
      checkLanding();
      if (velocityY[currentActor] < 0) {
         addToAttackers();
      }
      addToReceivers();
      addToDrawList();
      return 0;
   }

   // steps the current actor's animation script; negative values are commands
   public void animate() {
      // Same state: wait if the script has ended, otherwise count the frame down. A frame with
      // tick value 2 is shown for three calls: 2 → 1 → 0 → −1, and then the next frame is read.
      if (state[currentActor] == prevState[currentActor]) {
         if ((actorFlags[currentActor] & 1) != 0) {
            return;
         }
         frameTicks[currentActor]--;
         if (frameTicks[currentActor] >= 0) {
            return;
         }
      } else {
         // A new state restarts the script, clears its frame flags, and clears bit 4 so the new
         // hit box can land.
         prevState[currentActor] = state[currentActor];
         frameIndex[currentActor] = 0;
         actorFlags[currentActor] = 0;
         actorBits[currentActor] &= ~4;
      }
      // Commands are checked once each, in this fixed order, before a frame: −2 jumps, −3 body
      // box, −4 hit box, −7 damage row, −5 shift. A script must list them in that order ahead of
      // the frame they apply to.
      animValue = frameValue(role[currentActor], state[currentActor], frameIndex[currentActor]);
      animRole = role[currentActor];
      animState = state[currentActor];
      cursor = frameIndex[currentActor];
      // −2 jumps to the index stored after it, which loops an animation.
      if (animValue == -2) {
         cursor = frameValue(animRole, animState, cursor + 1);
         animValue = frameValue(animRole, animState, cursor);
      }
      if (animValue == -3) {
         loadBodyBox();
         cursor += 5;
         animValue = frameValue(animRole, animState, cursor);
      }
      if (animValue == -4) {
         loadHitBox();
         cursor += 6;
         animValue = frameValue(animRole, animState, cursor);
      }
      if (animValue == -7) {
         damageIndex[currentActor] = frameValue(animRole, animState, cursor + 1);
         cursor += 2;
         animValue = frameValue(animRole, animState, cursor);
      }
      // −5 moves the actor by the stored number of pixels along its facing.
      if (animValue == -5) {
         shiftX = frameValue(animRole, animState, cursor + 1);
         if (facing[currentActor] != 0) {
            shiftX = -shiftX;
         }
         fixedX[currentActor] += shiftX << 16;
         posX[currentActor] = fixedX[currentActor] >> 16;
         cursor += 2;
         animValue = frameValue(animRole, animState, cursor);
      }
      // A frame is five values: ticks, flags, then three sprite ids.
      if (animValue >= 0) {
         frameTicks[currentActor] = animValue;
         actorFlags[currentActor] = frameValue(animRole, animState, cursor + 1);
         frameIdA[currentActor] = frameValue(animRole, animState, cursor + 2);
         frameIdB[currentActor] = frameValue(animRole, animState, cursor + 3);
         frameIdC[currentActor] = frameValue(animRole, animState, cursor + 4);
         cursor += 5;
         frameIndex[currentActor] = cursor;
         return;
      }
      // −1 ends the script: bit 1 stays set in actorFlags until the state changes, and later calls
      // return early.
      if (animValue == -1) {
         actorFlags[currentActor] |= 1;
         cursor++;
      }
      frameIndex[currentActor] = cursor;
   }

   // tests every active hit box against every hurtable body box
   public void resolveHits() {
      // Hits resolve only during live battle.
      if (gameState != 15) {
         return;
      }
      // Every listed attacker is tested against every listed receiver on the other side; boxes are
      // turned into view pixels, with mirroring for left-facing actors.
      for (int attackerSlot = 0; attackerSlot < attackerCount; attackerSlot++) {
         for (int receiverSlot = 0; receiverSlot < receiverCount; receiverSlot++) {
            int attacker = attackerList[attackerSlot];
            int receiver = receiverList[receiverSlot];
            if (side[attacker] != side[receiver]) {
               boxAX = hitX[attacker];
               boxAY = hitY[attacker];
               boxAW = hitW[attacker];
               boxAH = hitH[attacker];
               if (facing[attacker] != 0) {
                  boxAX = -boxAX - boxAW;
               }
               boxAX += posX[attacker];
               boxAY += posY[attacker];
               boxBX = bodyX[receiver];
               boxBY = bodyY[receiver];
               boxBW = bodyW[receiver];
               boxBH = bodyH[receiver];
               if (facing[receiver] != 0) {
                  boxBX = -boxBX - boxBW;
               }
               boxBX += posX[receiver];
               boxBY += posY[receiver];
               // Bit 4 on the attacker means this swing has already landed, set when the frame
               // carries flag 0x80.
               if (boxesOverlap() && (actorBits[attacker] & 4) == 0) {
                  // A projectile receiver (bit 0x20) is never damaged: a frame flagged 0x400
                  // reflects it and 0x200 cancels it.
                  if ((actorBits[receiver] & 0x20) != 0) {
                     if ((actorFlags[attacker] & 0x400) != 0) {
                        // reflect the projectile back at its owner
                        velocityX[receiver] = -velocityX[receiver];
                        // The projectile changes side and facing, ownership moves to its old
                        // target, and the bits are moved so the new owner cannot throw while it
                        // flies.
                        side[receiver] ^= 1;
                        facing[receiver] ^= 1;
                        actorBits[auxValue[receiver]] &= ~0x10;
                        actorBits[target[receiver]] |= 0x10;
                        int previousOwner = auxValue[receiver];
                        auxValue[receiver] = target[receiver];
                        target[receiver] = previousOwner;
                     } else if ((actorFlags[attacker] & 0x200) != 0) {
                        // Cancelling switches the projectile to its hit action (fade or removal).
                        actionId[receiver] = resumeAction[receiver];
                        state[receiver] = resumeState[receiver];
                     }
                  } else {
                     // The attacker is drawn over the receiver from now on.
                     drawDepth[attacker] = 101;
                     drawDepth[receiver] = 100;
                     // Frames flagged 0x80 land only once per state.
                     if ((actorFlags[attacker] & 0x80) != 0) {
                        actorBits[attacker] |= 4;
                     }
                     if ((actorFlags[receiver] & 0x40) != 0) {
                        // the receiver is guarding
                        applyHitStop(attacker, receiver);
                        // The receiver keeps its interrupted action unless already frozen, then
                        // freezes 2 ticks and is pushed back at 7 px/tick with 1.75 px/tick² drag.
                        // It takes column 1 of MainMidlet.damageTable, and a spark appears 5 px
                        // below the hit box centre. Hit type 15 also bounces the attacker off into
                        // recoil (action 24 after its freeze).
                        if (actionId[receiver] != 10) {
                           resumeAction[receiver] = actionId[receiver];
                           actionId[receiver] = 10;
                        }
                        auxValue[receiver] = 2;
                        resumeState[receiver] = 0;
                        if (facing[attacker] == 0) {
                           velocityX[receiver] = 458752;
                           accelX[receiver] = -114688;
                        } else {
                           velocityX[receiver] = -458752;
                           accelX[receiver] = 114688;
                        }
                        if (hitType[attacker] == 15) {
                           velocityY[attacker] = -1310720;
                           accelY[attacker] = 393216;
                           if (facing[attacker] == 0) {
                              velocityX[attacker] = -524288;
                              accelX[attacker] = 32768;
                           } else {
                              velocityX[attacker] = 524288;
                              accelX[attacker] = -32768;
                           }
                           state[attacker] = 7;
                           resumeAction[attacker] = 24;
                        }
                        health[receiver] -= MainMidlet.damageTable[damageIndex[attacker]][1];
                        checkKnockout(attacker, receiver);
                        spawnActor(1, 1, 102, 3, boxAX + boxAW / 2, boxAY + boxAH / 2 + 5, 1);
                     } else {
                        // Clean hit: the attacker's side combo count rises before the reaction is
                        // chosen.
                        comboCounts[side[attacker]]++;
                        int attackType = hitType[attacker];
                        applyHitStop(attacker, receiver);
                        int reaction;
                        int reactionState;
                        // The reaction comes from hitTable: columns 0 and 1 when the receiver
                        // stands on the floor, 2 and 3 when it is airborne.
                        if (posY[receiver] == 112) {
                           reaction = hitTable[attackType][0];
                           reactionState = hitTable[attackType][1];
                        } else {
                           reaction = hitTable[attackType][2];
                           reactionState = hitTable[attackType][3];
                        }
                        // The receiver freezes as action 10 for two calls, then plays the chosen
                        // reaction action.
                        resumeAction[receiver] = reaction;
                        state[receiver] = reactionState;
                        actionId[receiver] = 10;
                        auxValue[receiver] = 2;
                        switch (reaction) {
                           // Reaction 13: a ground slide, 8 px/tick away with 2 px/tick² drag,
                           // snapped to the floor.
                           case 13:
                              if (facing[attacker] == 0) {
                                 velocityX[receiver] = 524288;
                                 accelX[receiver] = -131072;
                              } else {
                                 velocityX[receiver] = -524288;
                                 accelX[receiver] = 131072;
                              }
                              posY[receiver] = 112;
                              fixedY[receiver] = 7340032;
                              break;
                           // Reaction 14: launched 22 px/tick up with 7 px/tick² gravity and 10
                           // px/tick away.
                           case 14:
                              velocityY[receiver] = -1441792;
                              accelY[receiver] = 458752;
                              if (facing[attacker] == 0) {
                                 velocityX[receiver] = 655360;
                                 accelX[receiver] = -131072;
                                 break;
                              }
                              velocityX[receiver] = -655360;
                              accelX[receiver] = 131072;
                              break;
                           // Reactions 15 and 16: launched 14 px/tick up with 6 px/tick² gravity
                           // and 12 px/tick away.
                           case 15:
                           case 16:
                              velocityY[receiver] = -917504;
                              accelY[receiver] = 393216;
                              if (facing[attacker] == 0) {
                                 velocityX[receiver] = 786432;
                                 accelX[receiver] = -131072;
                                 break;
                              }
                              velocityX[receiver] = -786432;
                              accelX[receiver] = 131072;
                              break;
                           // Reaction 17: a big launch, 32 px/tick up from the floor or 22 in the
                           // air, with 9 px/tick² gravity and 6 px/tick away.
                           case 17:
                              if (posY[receiver] == 112) {
                                 velocityY[receiver] = -2097152;
                              } else {
                                 velocityY[receiver] = -1441792;
                              }
                              accelY[receiver] = 589824;
                              if (facing[attacker] == 0) {
                                 velocityX[receiver] = 393216;
                                 accelX[receiver] = -32768;
                                 break;
                              }
                              velocityX[receiver] = -393216;
                              accelX[receiver] = 32768;
                              break;
                           // Reaction 18: driven down at 8 px/tick with 4 px/tick² gravity,
                           // leading into a bounce.
                           case 18:
                              velocityY[receiver] = 524288;
                              accelY[receiver] = 262144;
                              break;
                           // Reaction 19: spiked down at 16 px/tick and thrown 12 px/tick away.
                           case 19:
                              velocityY[receiver] = 1048576;
                              accelY[receiver] = 360448;
                              if (facing[attacker] == 0) {
                                 velocityX[receiver] = 786432;
                                 break;
                              }
                              velocityX[receiver] = -786432;
                              break;
                           // Reaction 20 is a grab. The attacker will play action 45 in state 31
                           // after its freeze, and the receiver is placed 16 px in front of it on
                           // the floor.
                           case 20:
                              resumeAction[attacker] = 45;
                              state[attacker] = 31;
                              fixedX[receiver] = fixedX[attacker];
                              if (facing[attacker] == 0) {
                                 fixedX[receiver] += 1048576;
                              } else {
                                 fixedX[receiver] -= 1048576;
                              }
                              posX[receiver] = fixedX[receiver] >> 16;
                              fixedY[receiver] = 7340032;
                              break;
                           // Reaction 22 launches the receiver like 15 and also bounces the
                           // attacker back into recoil, 20 px/tick up and 8 px/tick back.
                           case 22:
                              velocityY[receiver] = -917504;
                              accelY[receiver] = 393216;
                              if (facing[attacker] == 0) {
                                 velocityX[receiver] = 786432;
                                 accelX[receiver] = -131072;
                              } else {
                                 velocityX[receiver] = -786432;
                                 accelX[receiver] = 131072;
                              }
                              velocityY[attacker] = -1310720;
                              accelY[attacker] = 393216;
                              if (facing[attacker] == 0) {
                                 velocityX[attacker] = -524288;
                                 accelX[attacker] = 32768;
                              } else {
                                 velocityX[attacker] = 524288;
                                 accelX[attacker] = -32768;
                              }
                              state[attacker] = 7;
                              resumeAction[attacker] = 24;
                              break;
                           default:
                              break;
                        }
                        // Animates the receiver so its reaction state shows now; currentActor is
                        // left pointing at it, which the loop does not rely on.
                        currentActor = receiver;
                        animate();
                        // Damage is column 0 of MainMidlet.damageTable at the attacker's damage
                        // index (set by the -7 command), plus wins >> 2 for a computer attacker. A
                        // clean hit gives the attacker 4 power.
                        int bonus = 0;
                        if (aiControlled[attacker] == 1) {
                           bonus = wins >> 2;
                        }
                        health[receiver] -= MainMidlet.damageTable[damageIndex[attacker]][0] + bonus;
                        checkKnockout(attacker, receiver);
                        power[attacker] += 4;
                        // Spark kind 0 appears at the hit box centre; kinds 2 and 3 appear at the
                        // receiver's x at the bottom of the hit box, with the kind as the spark's
                        // state.
                        int sparkKind = hitTable[attackType][5];
                        switch (sparkKind) {
                           case 0:
                              {
                                 spawnActor(1, 1, 102, 3, boxAX + boxAW / 2, boxAY + boxAH / 2, 0);
                                 break;
                              }
                           case 2:
                           case 3:
                              {
                                 spawnActor(1, 1, 102, 3, posX[receiver], boxAY + boxAH, sparkKind);
                                 break;
                              }
                           default:
                              break;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Dispatches the current fighter to the handler for its actionId. Handlers return 0, or 2 to
    * request removal, and add the actor to the lists themselves; an id without a case returns 0
    * and does nothing that tick.
    */
   public int runActorAction() {
      int result = 0;
      switch (actionId[currentActor]) {
         case 0:
            result = actIdle();
            break;
         case 1:
            result = actWalk();
            break;
         case 2:
            result = actAttack();
            break;
         case 3:
            result = actAttack();
            break;
         case 4:
            result = actDodge();
            break;
         case 5:
            result = actJump();
            break;
         case 6:
            result = actLand();
            break;
         case 7:
            result = actDash();
            break;
         case 8:
            result = actBackstep();
            break;
         case 9:
            result = actJumpAttack();
            break;
         case 10:
            result = actHitStop();
            break;
         case 11:
            result = actKnockedDown();
            break;
         case 12:
            result = actGetUp();
            break;
         case 13:
            result = actSlide();
            break;
         case 14:
            result = actLaunched();
            break;
         case 15:
            result = actFlyBack();
            break;
         case 16:
            result = actLaunched();
            break;
         case 17:
            result = actFall();
            break;
         case 18:
            result = actBounce();
            break;
         case 19:
            result = actDrop();
            break;
         case 20:
            result = actFloored();
            break;
         case 21:
            result = actBlock();
            break;
         case 22:
            result = actLaunched();
            break;
         case 23:
            result = actFallDown();
            break;
         case 24:
            result = actRecoil();
            break;
         case 30:
            result = actSpecialLeap();
            break;
         case 31:
            result = actSpecialFly();
            break;
         case 32:
            result = actSpecialChainA();
            break;
         case 33:
            result = actSpecialChainB();
            break;
         case 34:
            result = actSpecialRise();
            break;
         case 35:
            result = actSpecialDescend();
            break;
         case 36:
            result = actHoldSpecial();
            break;
         case 37:
            result = actSpecialEnd();
            break;
         case 40:
            result = actThrowFireball();
            break;
         case 41:
            result = actSpecialChainC();
            break;
         case 42:
            result = actSpecialChainD();
            break;
         case 43:
            result = actSpecialDive();
            break;
         case 44:
            result = actSpecialCharge();
            break;
         case 45:
            result = actSuperHit();
            break;
         case 46:
            result = actSuperFinish();
            break;
         case 51:
            result = actAerialSpecial();
            break;
         case 52:
            result = actThrowWave();
            break;
         case 53:
            result = actSpecialPose();
            break;
         case 54:
            result = actAirDash();
            break;
         case 55:
            result = actAirDrop();
            break;
         case 56:
            result = actRecover();
            break;
         case 57:
            result = actUltimate();
            break;
         default:
            break;
      }
      return result;
   }

   /**
    * Second link of role 1's chain: slides with friction, and a punch buffered before a frame
    * flagged 0x10 continues into action 42, 13 px/tick forward with 4 px/tick² drag.
    */
   public int actSpecialChainC() {
      applyFriction();
      moveX();
      animate();
      returnToIdleOnEnd();
      if ((inputBits[side[currentActor]] & 4) != 0) {
         actorBits[currentActor] |= 2;
      }
      if ((actorFlags[currentActor] & 0x10) != 0 && (actorBits[currentActor] & 2) != 0) {
         state[currentActor] = 28;
         actionId[currentActor] = 42;
         setMotion(0, 0, 851968, -262144);
         actorBits[currentActor] &= ~2;
         animate();
      }
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Role 2 super: plays out its script, able to hit and be hit, then returns to idle.
    */
   public int actUltimate() {
      animate();
      returnToIdleOnEnd();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Jump attack: drag and gravity as in actRecoil, able to hit throughout, landing into the
    * landing action.
    */
   public int actJumpAttack() {
      velocityX[currentActor] += accelX[currentActor];
      velocityY[currentActor] += accelY[currentActor];
      if (abs(velocityX[currentActor]) <= abs(accelX[currentActor])) {
         velocityX[currentActor] = 0;
         accelX[currentActor] = 0;
      }
      move();
      animate();
      checkLanding();
      addToAttackers();
      addToReceivers();
      addToDrawList();
      return 0;
   }

   /**
    * Lying down after a knockdown, and cannot be hit. Entering this action zeroes the attacker's
    * combo counter.
    */
   public int actKnockedDown() {
      comboCounts[side[target[currentActor]]] = 0;
      animate();
      // Gets up (state 21, action 12) at the script end only while health is 0 or more; a
      // knocked-out fighter stays down.
      if ((actorFlags[currentActor] & 1) != 0 && health[currentActor] >= 0) {
         state[currentActor] = 21;
         actionId[currentActor] = 12;
         animate();
      }
      addToDrawList();
      return 0;
   }
}
