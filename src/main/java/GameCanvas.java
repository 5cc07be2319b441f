/*
 * Runs the whole game on one canvas. A thread started by the constructor repaints about every 139
 * ms, and each paint lets drawFrame pick the splash, title menu or play screen from gameState and,
 * in play, the map, a shop, the activity list, wardrobe, pause menu, activity animation or contest
 * from subState. keyPressed stores one key code in pendingKey, which screens read and reset to
 * 8888, meaning no key. Progress sits in stats and the item ownership arrays, changed through the
 * item and activity tables and kept by saveGame and loadGame. Events from loadEvents can fire
 * during an activity and speak through showMessage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas and Runnable in one object: run paces the frames, while paint does both the drawing and
 * the game logic, so game state moves forward once per painted frame.
 */
public class GameCanvas
   extends Canvas
   implements Runnable {

   /**
    * Set by the constructor, so other classes can reach the canvas that is running.
    */
   public static GameCanvas instance = null;
   /**
    * Fixed in the constructor rather than read from the device; the hard-coded layout coordinates
    * in the draw methods assume 176 by 220.
    */
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Whole 16-pixel tiles across and down the screen, derived in the constructor: 176 / 16 = 11
    * columns and 220 / 16 = 13 rows.
    */
   public static int tileCols;
   public static int tileRows;
   public static int pendingCount;
   public static int pendingDelay;
   /**
    * Loop flag for run; once false the loop ends and the midlet is destroyed.
    */
   public static boolean running;
   /**
    * Shared scratch fields. Many methods use index, subIndex and tempIndex as loop counters, so a
    * call made inside such a loop can overwrite the caller's counter: findItemSlot changes
    * subIndex and tempIndex, drawTileFrame changes index and subIndex, and findActivityRow and
    * drawCityView change index.
    */
   int index;
   int subIndex;
   int tempIndex;
   int tempValue;
   int tempScore;
   int randomRoll;
   int flagState;
   /**
    * One option list per location, indexed by stats[0] - 1 and stats[1]. The code treats the last
    * entry of a list as leaving the location, so activity rows exist for the entries before it.
    */
   String[][] cityMenus = {{"做兼职", "做家教", "文艺表演", "当义工", "离开"}, {"发型设计", "护肤美容", "名牌时装", "精品鞋店", "美食城", "离开"}, {"互联网宣传", "媒体宣传", "离开"}, {"文化修养", "讲演练习", "才艺训练", "舞蹈排练", "美体瘦身", "离开"}, {"睡个懒觉", "上网", "祈祷", "离开"}};
   /**
    * Parallel to cityMenus, same shape and same indexes; drawActivityList shows the text of the
    * highlighted entry.
    */
   String[][] cityDescriptions = {{"给朋友公司做兼职，收入与力量有关", "教小孩子读书，收入与智力有关", "到各个娱乐场所表演节目，收入与名气和才艺相关", "没有什么收入，但可增加情感值和名气", "还是到别处逛逛"}, {"专业的发型设计屋，多种发型任你选择，考虑一下哦", "做次护肤美容要花费三百元，但绝对可令你魅力大增", "都是世界名牌，有钱可以进去看看，说不定买到极品", "女生可是从头到脚都需要武装起来的，没钱也看看", "可以增加心情和体力，别忘了减肥啊，花费八十元钱", "还是到其他地方逛逛"}, {"想有神仙姐姐般的名气吗？利用互联网科技为你宣传", "传统的宣传形式，不过覆盖面就要低一点了", "还是到街上逛逛"}, {"还是认真去学习吧，就算做不成主播，起码还能毕业", "讲演增长数值与魅力、情感有关", "才艺增长数值与魅力、智力有关", "舞蹈增长数值与魅力、力量有关", "运动可是最有效的减肥方式啦", "还是到街上逛逛"}, {"可以恢复体力，不过经常睡觉会变胖哦", "上网是最喜欢的娱乐了，说不定遇到帅哥，要十五元", "就是保存进度啦", "还是到街上逛逛"}};
   /**
    * Loaded for the two splash stages and set to null once the title images are in, so it can be
    * collected.
    */
   Image logoImage;
   Image titleBottomImage;
   Image titleImage;
   Image mapImage;
   Image laceImage;
   Image bodyImage;
   Image faceImage;
   Image hairImage;
   Image cloth0Image;
   Image cloth1Image;
   Image shoes0Image;
   Image shoes1Image;
   Image boardImage;
   Image barImage;
   Image cloudImage;
   Image carImage;
   Image choiceImage;
   Image choicePressImage;
   Image roundImage;
   Image heartImage;
   /**
    * Activity animations indexed by column 2 of an activity row; loadCostumeImages places each
    * image at the number given by its entry name.
    */
   Image[] costumeImages;
   Image clothesImage;
   Image barUpDownImage;
   Image npcImage;
   Image stageImage;
   Image flower0Image;
   Image flower1Image;
   Image mIconImage;
   Image queenImage;
   /**
    * 0 splash and loading, 1 title menu, 2 play; drawFrame dispatches on it.
    */
   int gameState = 0;
   /**
    * Meaning depends on gameState: the loading stage in the splash, the chosen entry in the title
    * menu, and the current play screen (see drawGameScreen).
    */
   int subState = 0;
   /**
    * While set, drawFrame ticks events[eventIndex] every frame and drawActivityResult stops
    * counting turns.
    */
   boolean eventActive = false;
   /**
    * Set by showMessage and cleared by drawMessage once the text has been paged past its end;
    * while set, drawFrame hides the key from the screen below.
    */
   boolean dialogActive = false;
   /**
    * Last key code from keyPressed; 8888 marks that no key is waiting.
    */
   int pendingKey = 0;
   /**
    * Compared directly with the raw codes passed to keyPressed; KEY_UP_ALT has the same value as
    * KEY_UP.
    */
   public static final byte KEY_UP = -1;
   public static final byte KEY_DOWN = -2;
   public static final byte KEY_LEFT = -3;
   public static final byte KEY_RIGHT = -4;
   public static final byte KEY_SOFT_LEFT = -6;
   public static final byte KEY_SOFT_RIGHT = -7;
   public static final byte KEY_FIRE = -5;
   public static final byte KEY_UP_ALT = -1;
   /**
    * Days from stats[5] at which the activity end and loadGame switch to the contest instead of
    * starting a new day.
    */
   int CONTEST_DAYS = 365;
   public static final byte TOP_LEFT_ANCHOR = Graphics.TOP | Graphics.LEFT;
   static final int MODE_NEW = 0;
   static final int MODE_LOAD = 1;
   static final int MODE_HELP = 2;
   /**
    * Paged by drawTextPage; '\n' breaks a line there.
    */
   String introText = "\u6e38\u620f\u7b80\u4ecb\n\u60a8\u6709\u60f3\u6210\u4e3a\u95ea\u4eae\u5973\u4e3b\u64ad\u7684\u68a6\u60f3\u5417\uff1f\u60a8\u60f3\u81ea\u5df1\u521b\u9020\u51fa\u4e00\u4e2a\u5b8c\u5168\u4e2a\u6027\u5316\u7684\u95ea\u4eae\u5973\u4e3b\u64ad\u5417\uff1f\u4e00\u5e74\u4e00\u5ea6\u7684\u95ea\u4eae\u5973\u4e3b\u64ad\u5927\u8d5b\u53c8\u5f00\u59cb\u4e86\uff01\u5728\u95ea\u4eae\u5973\u4e3b\u64ad\u7684\u7279\u8bad\u4e2d\u60a8\u5c06\u53ef\u4ee5\u6309\u81ea\u5df1\u7684\u65b9\u5f0f\u628a\u4e00\u4e2a\u6e05\u7eaf\u5973\u5b69\u4e00\u6b65\u6b65\u57f9\u517b\u6210\u4e00\u4e2a\u771f\u6b63\u6210\u719f\u7684\u95ea\u4eae\u5973\u4e3b\u64ad\n\n\u89c4\u5219\u4ecb\u7ecd\n\u8ddd\u79bb\u95ea\u4eae\u5973\u4e3b\u64ad\u6bd4\u8d5b\u7684\u65f6\u95f4\u4e3a\u4e00\u5e74\uff0c\u8fd9\u4e00\u5e74\u4e2d\u4f60\u5fc5\u987b\u52aa\u529b\u63d0\u9ad8\u5404\u9879\u6570\u503c\u53c2\u52a0\u6700\u540e\u6bd4\u8d5b\u3002\n\u4f53\u529b\uff1a\u505a\u6bcf\u4ef6\u4e8b\u60c5\u90fd\u9700\u8981\u4f53\u529b\uff0c\u4f53\u529b\u5f88\u4f4e\u7684\u8bdd\uff0c\u5bb9\u6613\u751f\u75c5\n\u5fc3\u60c5\uff1a\u53c2\u6570\u7684\u589e\u52a0\u4e0e\u5fc3\u60c5\u6709\u5173\uff0c\u5fc3\u60c5\u597d\uff0c\u589e\u52a0\u7684\u6570\u503c\u5c31\u591a\n\u6587\u5316\uff1a\u957f\u671f\u4e0d\u53bb\u5b66\u4e60\uff0c\u6587\u5316\u54c1\u4f4d\u5c31\u4f1a\u4e0b\u964d\uff0c\u6587\u5316\u54c1\u4f4d\u4e0d\u597d\u4f1a\u88ab\u62c9\u56de\u5b66\u6821\u5f3a\u884c\u8865\u8bfe\n\u4f53\u91cd\uff1a\u592a\u80d6\u6216\u592a\u7626\u90fd\u4f1a\u6d88\u8017\u989d\u5916\u7684\u4f53\u529b\n\u4e8b\u4ef6\uff1a\u6e38\u620f\u4e2d\u4f1a\u53d1\u751f\u5404\u79cd\u4e8b\u4ef6\uff0c\u4e0e\u4eba\u7269\u6570\u503c\u3001\u573a\u666f\u3001\u7269\u54c1\u548c\u6982\u7387\u6709\u5173\n\u63d0\u793a\uff1a\u95ea\u4eae\u5973\u4e3b\u64ad\u8bc4\u9009\u6709\u4e09\u5173\n\u7efc\u5408\u7d20\u8d28\uff1a\u9b45\u529b\u3001\u667a\u529b\u3001\u529b\u91cf\u3001\u60c5\u611f\n\u624d\u827a\u6280\u80fd\uff1a\u8bb2\u6f14\u3001\u4e50\u5668\u3001\u821e\u8e48\n\u62c9\u9009\u7968\uff1a\u540d\u6c14\n\n\u64cd\u4f5c\u8bf4\u660e\n\u65b9\u5411\u952e \u63a7\u5236\u83dc\u5355\u9009\u9879\n\u5de6\u8f6f\u952e \u4eba\u7269\u72b6\u6001/\u8fd4\u56de\n\u53f3\u8f6f\u952e \u7cfb\u7edf\u83dc\u5355\n\u6570\u5b57\u952e5 \u786e\u5b9a";
   String creditsText = "Example Co.\n\u5ba2\u670d\u7535\u8bdd\uff1a\n000\uff0d00&000000\n\u5ba2\u670d\u4fe1\u7bb1\uff1a\nservice@&example.&example\n\u516c\u53f8\u7f51\u5740\uff1a\nwww.&example.example\n\u5185\u5bb9\u63d0\u4f9b\uff1a\nSample Studio";
   /**
    * Null until loadEvents runs in the splash; saveGame and loadGame walk this array, so they need
    * it loaded and of the same length as when the save was written.
    */
   EventTrigger[] events = null;
   /**
    * Index of the event that drawFrame ticks while eventActive is set.
    */
   byte eventIndex = -1;
   /**
    * Player state by index: 0 location 1 to 5, 1 highlighted list entry, 2 to 4 the worn hair,
    * clothes and shoe numbers (shoes -1 for none), 5 days elapsed, 6 to 18 the stats named in
    * statNames, with 9 the money shops compare against and 15 shown divided by 200; 19 to 24
    * receive activity columns 19 to 24 when an activity ends.
    */
   int[] stats = new int[25];
   /**
    * Index 0 holds the player's name, saved and loaded with the game; index 1 receives the title
    * chosen at the end of the contest; 6 to 18 label the stats of the same index.
    */
   String[] statNames = new String[20];
   /**
    * Row layout: column 0 is the price, columns 1 to 6 three (stat index, amount) pairs. Rows 0 to
    * 7 are hair, 8 to 14 clothes (clothes number + 8), 15 to 20 shoes (shoe number + 15), 21 to 23
    * the advertising offers.
    */
   short[][] itemData = new short[30][7];
   /**
    * Per item row: [0] the name and [1] the effect text shown in shops and the wardrobe.
    */
   String[][] itemNames = new String[25][2];
   /**
    * One row per activity: column 0 the location index (stats[0] - 1), 1 the list entry, 2 the
    * costume image or -1 for the player figure, 5 the days used, 6 to 18 stat changes applied
    * during the animation, 19 to 24 changes applied at its end. Shops overwrite column 9 and the
    * advert shop column 12 before starting a visit.
    */
   short[][] activityTable = new short[20][25];
   /**
    * Copy of the current activity row taken on the first frame of drawActivityResult.
    */
   short[] activeRow = new short[25];
   /**
    * Ownership states shared with clothesOwned and shoesOwned: 1 offered in a shop, -1 worn, -2
    * owned but not worn, 0 not offered. A replaced hairstyle returns to 1, replaced clothes and
    * shoes to -2.
    */
   byte[] hairOwned = new byte[8];
   byte[] clothesOwned = new byte[7];
   byte[] shoesOwned = new byte[6];
   /**
    * End time of the last sleep in run, used to size the next sleep.
    */
   long lastFrameTime;
   long sleepMillis = 0L;
   boolean paused = false;
   /**
    * Holds the key while a message box is up, so the screen drawn below sees no key.
    */
   int savedKey = 8888;
   /**
    * Start of the current splash stage; stages sleep until 3 seconds have passed since it.
    */
   long splashStart;
   /**
    * Highlighted row in both the title and the pause menu; the menus wrap it between 0 and 4.
    */
   byte menuIndex = 0;
   String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
   /**
    * Current page of drawTextPage; reset to 0 when the page is closed.
    */
   int textPage = 0;
   byte pendingAction;
   /**
    * Contest step 0 to 7, walked by drawContestScene.
    */
   byte phase = 0;
   /**
    * Score shown on the contest board while it counts up to totalScore; phase 7 reuses it as the
    * scroll offset of the ending text.
    */
   int scoreCounter = 0;
   int totalScore = 0;
   String resultText = "";
   int spareCounter = 0;
   /**
    * Frames waited before the next point while the contest score counts its last steps slowly.
    */
   byte tickCounter = 0;
   /**
    * Contest texts: 0 the opening, 1 to 3 the round introductions, 4 and 5 the final results, and
    * 6 to 14 parts of the endings for an eliminated player, joined by drawContestScene.
    */
   String[] dialogLines = {"\n\n\n\n\u5927\u5bb6\u597d\uff0c\u6fc0\u52a8\u4eba\u5fc3\u7684\u4e00\u5929\u7ec8\u4e8e\u5230\u4e86\uff0c\u95ea\u4eae\u5973\u4e3b\u64ad\u5927\u8d5b\u9a6c\u4e0a\u5c31\u8981\u5f00\u59cb\u4e86\uff01\u7a76\u7adf\u8bc4\u9009\u7ed3\u679c\u5982\u4f55\u5462\uff1f\u8ba9\u6211\u4eec\u671f\u5f85\u9009\u624b\u4eec\u7684\u8868\u73b0\u5427\uff01", "\n\n\n\n\u7b2c\u4e00\u5173 \u7efc\u5408\u7d20\u8d28\n\u9009\u624b\u4eec\u5c06\u5411\u5927\u5bb6\u5c55\u793a\u5979\u4eec\u7684\u4e2a\u4eba\u9b45\u529b\u3001\u667a\u529b\u3001\u529b\u91cf\u3001\u60c5\u611f\u3002\u4e0d\u53ca\u683c\u7684\u9009\u624b\u6ca1\u6709\u8d44\u683c\u8fdb\u5165\u4e0b\u4e00\u5173", "\n\n\n\n\u7b2c\u4e8c\u5173 \u624d\u827a\u6280\u80fd\n\u5728\u8fd9\u4e00\u5173\uff0c\u9009\u624b\u4eec\u5c55\u793a\u7684\u662f\u5979\u4eec\u7684\u8bb2\u6f14\u3001\u624d\u827a\u3001\u821e\u8e48\u3002\u4e0d\u53ca\u683c\u7684\u9009\u624b\u6ca1\u6709\u8d44\u683c\u8fdb\u5165\u4e0b\u4e00\u5173", "\n\n\n\n\u7b2c\u4e09\u5173 \u4eba\u6c14\u8bc4\u6bd4\n\u95ea\u4eae\u5973\u4e3b\u64ad\u51a0\u519b\u8fd8\u662f\u89c2\u4f17\u8bf4\u4e86\u7b97\uff0c\u8fd9\u5c06\u53d6\u51b3\u4e8e\u4f60\u7684\u540d\u6c14\uff01", "\u4ee5\u81ea\u5df1\u8d85\u5f3a\u7684\u4e2a\u4eba\u7d20\u8d28\u548c\u975e\u51e1\u7684\u624d\u827a\u80fd\u529b\u8d62\u5f97\u4e86\u89c2\u4f17\u4eec\u7684\u9752\u7750\uff0c\u6210\u4e3a\u5927\u4f17\u5fc3\u76ee\u4e2d\u7684\u5076\u50cf\uff0c\u5979\u7684\u4eba\u751f\u4ece\u6b64\u4e0d\u518d\u5e73\u51e1\uff0c\u4e4b\u540e\u9042\u4e0e\u7535\u89c6\u53f0\u7b7e\u7ea6\uff0c\u7b49\u5f85\u5979\u7684\u5c06\u6765\u53c8\u4f1a\u662f\u4ec0\u4e48\u5462\uff1f\u5c3d\u8bf7\u5173\u6ce8\u95ea\u4eae\u5973\u4e3b\u64ad\u6210\u540d\u7bc7", "\u52aa\u529b\u4e86\u4e00\u5e74\uff0c\u6700\u7ec8\u5374\u6ca1\u80fd\u8fdb\u5165\u524d\u4e09\u540d\uff0c\u4f46\u5979\u4e5f\u8d62\u5f97\u4e86\u5f88\u591a\u89c2\u4f17\u7684\u70ed\u60c5\u652f\u6301\uff0c\u8fd9\u52a8\u529b\u4f7f\u5979\u51b3\u5b9a\u518d\u6b21\u52aa\u529b\u53c2\u52a0\u660e\u5e74\u7684\u95ea\u4eae\u5973\u4e3b\u64ad\u5927\u8d5b\uff01", "\u5728\u6b8b\u9177\u7684\u6bd4\u8d5b\u4e2d\u88ab\u6dd8\u6c70\u4e86\uff0c\u95ea\u4eae\u5973\u4e3b\u68a6\u60f3\u4e5f\u968f\u4e4b\u7834\u706d\uff0c\u5979\u56de\u5230\u4e86\u5e73\u51e1\u7684\u751f\u6d3b\u4e2d\uff0c", "\u4f46\u4e4b\u540e\u7531\u4e8e\u5979", "\u667a\u529b\u8d85\u7fa4\uff0c\u5728\u751f\u7269\u9886\u57df\u505a\u51fa\u4e86\u4e0d\u5c11\u7814\u7a76\u8d21\u732e\uff0c\u6700\u540e\u6210\u4e3a\u4e86\u4e2d\u5916\u95fb\u540d\u7684\u8d85\u7ea7\u751f\u7269\u6559\u6388", "\u9b45\u529b\u975e\u51e1\uff0c\u88ab\u56fd\u9645\u540d\u6a21\u516c\u53f8\u770b\u4e2d\uff0c\u6700\u7ec8\u6210\u4e3a\u4e86\u4e16\u754c\u8d85\u7ea7\u540d\u6a21", "\u529b\u91cf\u60ca\u4eba\uff0c\u52a0\u4e0a\u81ea\u8eab\u7684\u82e6\u7ec3\uff0c\u6210\u4e86\u56fd\u5bb6\u4e00\u7ea7\u8fd0\u52a8\u5458\uff0c\u6700\u540e\u83b7\u5f97\u4e86\u8d85\u7ea7\u4e3e\u91cd\u5973\u751f\u7684\u79f0\u53f7", "\u6709\u7740\u5546\u4eba\u7684\u5934\u8111\uff0c\u4e0d\u65ad\u4f5c\u4e9b\u5c0f\u6295\u8d44\uff0c\u540e\u6765\u4e0e\u8de8\u56fd\u516c\u53f8\u5408\u4f5c\u878d\u8d44\u6210\u529f\u5e76\u501f\u58f3\u4e0a\u5e02\uff0c\u6700\u540e\u6210\u4e3a\u8d85\u7ea7\u5bcc\u8c6a", "\u611f\u60c5\u4e30\u5bcc\uff0c\u4e50\u4e8e\u52a9\u4eba\uff0c\u5de5\u4f5c\u540e\u8fdb\u533b\u9662\u505a\u4e86\u62a4\u58eb\uff0c\u6700\u540e\u83b7\u5f97\u8d85\u7ea7\u62a4\u58eb\u79f0\u53f7", "\u7efc\u5408\u7d20\u8d28\u6781\u5f3a\uff0c\u540e\u79fb\u6c11\u7c73\u56fd\uff0c\u5e76\u53c2\u4e0e\u653f\u6cbb\uff0c\u7ecf\u8fc7\u591a\u5e74\u7684\u653f\u6cbb\u751f\u6daf\u540e\uff0c\u5f53\u4e0a\u4e86\u8ff7\u56fd\u603b\u7edf\uff0c\u83b7\u5f97\u8d85\u7ea7\u5973\u603b\u7edf\u7684\u79f0\u53f7", "\u5e73\u5eb8\u7684\u5979\u4e0d\u5f97\u4e0d\u9762\u5bf9\u73b0\u5b9e\uff0c\u52aa\u529b\u5b66\u4e60\u3002\u5de5\u4f5c\u540e\u8fdb\u5165\u4e86\u624b\u673a\u6e38\u620f\u516c\u53f8\uff0c\u540e\u5c06\u81ea\u5df1\u7684\u7ecf\u5386\u5199\u6210\u6e38\u620f\uff0c\u8d77\u540d\uff1a\u95ea\u4eae\u5973\u4e3b\u64ad"};
   /**
    * x, y of five hearts rising on the score board, changed in place every board frame.
    */
   int[][] floatingPositions = {{15, 200}, {52, 130}, {88, 70}, {125, 170}, {150, 30}};
   /**
    * Wardrobe screen: 0 and 1 stat pages, 2 clothes rack, 3 shoe rack, 4 and 5 yes/no before
    * wearing a clothes or shoe item.
    */
   byte wardrobeMode = 0;
   /**
    * 0/1 toggle shared by several screens to flip between two sprite frames.
    */
   byte animFrame = 0;
   /**
    * Position among the unworn items on the wardrobe rack, counted in findItemSlot order.
    */
   byte slotCursor = 0;
   byte spareMode = 0;
   String[] pauseMenuItems = {"\u8fd4\u56de\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u56de\u4e3b\u83dc\u5355"};
   /**
    * Pause menu step: 0 the menu, 1 to 5 the chosen entry.
    */
   byte menuState = 0;
   /**
    * 0 when the map is still; during a slide it runs 1 to 4 (moving to the location on the left)
    * or -1 to -4 (to the right).
    */
   byte scrollDirection = 0;
   /**
    * Cloud positions in tenths of a pixel, so the clouds can move less than a pixel per frame.
    */
   short cloudX = 0;
   short cloud2X = 1000;
   /**
    * Car x in pixels; carFrame picks one of three 25-pixel car sprites and its speed.
    */
   short carX = -10;
   byte carFrame = 0;
   /**
    * Reused to turn stats[5] into the calendar date shown under the map.
    */
   Calendar calendar;
   Date currentDate;
   String[] locationNames = {"猎头中介", "超级商城", "传媒公司", "艺术学院", "我的SOHO"};
   /**
    * -1 when the activity list is fully shown; 0 and up while it is still revealing one board per
    * frame.
    */
   byte listReveal = -1;
   /**
    * Shared by the activity list and the shops: 0 list idle, 1 browsing a shop, 2 yes/no shown, 4
    * the not-enough-money text.
    */
   byte shopState = 0;
   /**
    * Selected yes/no button; 0 is the left button, which the screens treat as yes.
    */
   byte buttonSelect = 0;
   Image buttonImage;
   /**
    * Hairstyle bought in the hair shop, copied into stats[2] when the visit animation (row 4)
    * ends.
    */
   byte pendingItem;
   short heartIndex = 0;
   /**
    * Frame count of the activity animation, 0 to 36; it stays put while an event runs.
    */
   short turnCount = 0;
   /**
    * Stat column whose change was last applied, so it is not shown again when the row runs out of
    * changes.
    */
   byte lastEffectIndex = -1;
   /**
    * Change computed on the first frame of a four-frame group and reused on the next three.
    */
   int lastDelta;
   /**
    * Twelve points on a ring; drawActivityResult moves a heart one point per frame.
    */
   short[][] heartPositions = {{100, 44}, {122, 65}, {127, 85}, {122, 104}, {100, 126}, {80, 130}, {61, 126}, {41, 104}, {34, 84}, {41, 65}, {61, 44}, {80, 39}};
   String notEnoughMoneyText = "\u62b1\u6b49\uff0c\u60a8\u7684\u94b1\u4e0d\u591f\u3002";
   /**
    * Appended to shop effect texts; empty here.
    */
   String priceSuffix = "";
   String soldOutText = "\u975e\u5e38\u62b1\u6b49\uff0c\u672c\u5e97\u76ee\u524d\u6ca1\u6709\u65b0\u6837\u5f0f\u3002";
   byte shopCursor = 0;
   /**
    * Hidden rows above the four visible rows in the hair shop.
    */
   int shopPageOffset = 0;
   /**
    * Set when an activity costs more money than stats[9] holds; cleared when the list cursor moves
    * or the right soft key is pressed.
    */
   byte notEnoughFlag = 0;
   /**
    * Frame counter for blinking in drawPlayer, cycling 1 to 26.
    */
   byte blinkCounter = 0;
   byte blinkPhase;
   /**
    * Edge of a lace tile in pixels; drawTile and drawTileFrame step by it.
    */
   int tileSize = 16;
   String pendingMessage = "";
   int textScroll;
   /**
    * Box style for drawMessage: -1 narrow narrator box, 0 to 9 a wide box with that npcImage
    * frame, 10 a wide box with the player.
    */
   int messageSpeaker;
   /**
    * Characters per line in message boxes.
    */
   public static int charsPerLine = 6;
   public Random random = new Random();

   public GameCanvas() {
      this.setFullScreenMode(true);
      this.calendar = Calendar.getInstance();
      // instance and running are set before the thread starts, since run stops looping as soon as
      // running is false.
      instance = this;
      running = true;
      // Starts with no key waiting.
      this.pendingKey = 8888;
      
      // set the screen size
      screenHeight = 220;
      screenWidth = 176;
      // calculate tile rows and columns
      tileRows = screenHeight / this.tileSize;
      // With tileSize 16 this gives 11 columns and 13 rows.
      tileCols = screenWidth / this.tileSize;
      
      // start the canvas thread
      (new Thread(this)).start();
   }

   // Builds the effect description of an item from its stat/value pairs
   void buildItemDescription(int item) {
      // Rebuilds the text from empty, reading pairs at columns (1,2), (3,4) and (5,6). A zero in
      // either column of a pair ends the text, so item 1, whose columns are zero, gets an empty
      // text.
      this.itemNames[item][1] = "";
      for(this.index = 1; this.index < this.itemData[item].length; ++this.index) {
         if(this.itemData[item][this.index] == 0) {
            return;
         }

         // At an even column the pair is complete: the stat name at column index - 1 is followed
         // by the amount. Item 0 (10/300, 11/150) gives statNames[10] + "300" + statNames[11] +
         // "150", then stops at the zero in column 5.
         if(this.index % 2 == 0) {
            // Before the third amount an '&' is inserted; drawWrappedText does not draw it but
            // restarts its column count there, so the last amount starts a fresh line length.
            if(this.index == 6) {
               this.itemNames[item][1] = this.itemNames[item][1] +
                  this.statNames[this.itemData[item][this.index - 1]] + "&" + this.itemData[item][this.index] + "";
            } else {
               this.itemNames[item][1] = this.itemNames[item][1] +
                  this.statNames[this.itemData[item][this.index - 1]] + this.itemData[item][this.index] + "";
            }
         }
      }
   }

   void initItemTable() {
      // Index 0 starts empty here; it is the player's name slot that loadGame and other code fill.
      this.statNames[0] = "";
      this.statNames[6] = "\u5fc3\u60c5";
      this.statNames[7] = "\u4f53\u529b";
      this.statNames[8] = "\u6210\u7ee9";
      this.statNames[9] = "\u91d1\u94b1";
      this.statNames[10] = "\u9b45\u529b";
      this.statNames[11] = "\u667a\u529b";
      this.statNames[12] = "\u540d\u6c14";
      this.statNames[13] = "\u529b\u91cf";
      this.statNames[14] = "\u60c5\u611f";
      this.statNames[15] = "\u4f53\u91cd";
      this.statNames[16] = "\u8bb2\u6f14";
      this.statNames[17] = "\u624d\u827a";
      this.statNames[18] = "\u821e\u8e48";
      // Hair rows 0 to 7 line up with hairOwned; each row is the price followed by up to three
      // stat and amount pairs.
      this.itemNames[0][0] = "\u8fd0\u52a8\u77ed\u53d1";
      this.itemData[0][0] = 188;
      this.itemData[0][1] = 10;
      this.itemData[0][2] = 300;
      this.itemData[0][3] = 11;
      this.itemData[0][4] = 150;
      this.itemNames[1][0] = "\u539f\u6765\u7684\u53d1\u578b";
      this.itemData[1][0] = 20;
      this.itemNames[2][0] = "\u7d2b\u8272\u6dd1\u5973";
      this.itemData[2][0] = 299;
      this.itemData[2][1] = 10;
      this.itemData[2][2] = 350;
      this.itemData[2][3] = 14;
      this.itemData[2][4] = 180;
      this.itemNames[3][0] = "\u9152\u7ea2\u8bf1\u60d1";
      this.itemData[3][0] = 318;
      this.itemData[3][1] = 10;
      this.itemData[3][2] = 500;
      this.itemData[3][3] = 13;
      this.itemData[3][4] = 180;
      this.itemNames[4][0] = "\u53ef\u7231\u53d1\u9afb";
      this.itemData[4][0] = 448;
      this.itemData[4][1] = 10;
      this.itemData[4][2] = 420;
      this.itemData[4][3] = 18;
      this.itemData[4][4] = 100;
      this.itemNames[5][0] = "\u9b45\u529b\u6dd1\u5973";
      this.itemData[5][0] = 716;
      this.itemData[5][1] = 12;
      this.itemData[5][2] = 450;
      this.itemData[5][3] = 14;
      this.itemData[5][4] = 110;
      this.itemData[5][5] = 11;
      this.itemData[5][6] = 110;
      this.itemNames[6][0] = "\u5c0f\u751c\u751c";
      this.itemData[6][0] = 788;
      this.itemData[6][1] = 10;
      this.itemData[6][2] = 488;
      this.itemData[6][3] = 13;
      this.itemData[6][4] = 100;
      this.itemData[6][5] = 11;
      this.itemData[6][6] = 100;
      this.itemNames[7][0] = "\u9752\u6625\u6d3b\u529b";
      this.itemData[7][0] = 788;
      this.itemData[7][1] = 12;
      this.itemData[7][2] = 488;
      this.itemData[7][3] = 16;
      this.itemData[7][4] = 120;
      this.itemData[7][5] = 17;
      this.itemData[7][6] = 120;
      // Clothes rows 8 to 14 match clothesOwned index + 8. Row 8 keeps price 0, which
      // findNthAvailable and countAvailable count as not available.
      this.itemNames[8][0] = "";
      this.itemNames[9][0] = "";
      this.itemData[9][0] = 499;
      this.itemData[9][1] = 10;
      this.itemData[9][2] = 600;
      this.itemData[9][3] = 13;
      this.itemData[9][4] = 200;
      this.itemData[9][5] = 11;
      this.itemData[9][6] = 200;
      this.itemNames[10][0] = "";
      this.itemData[10][0] = 599;
      this.itemData[10][1] = 10;
      this.itemData[10][2] = 610;
      this.itemData[10][3] = 12;
      this.itemData[10][4] = 600;
      this.itemData[10][5] = 14;
      this.itemData[10][6] = 230;
      this.itemNames[11][0] = "";
      this.itemData[11][0] = 666;
      this.itemData[11][1] = 11;
      this.itemData[11][2] = 200;
      this.itemData[11][3] = 12;
      this.itemData[11][4] = 620;
      this.itemData[11][5] = 13;
      this.itemData[11][6] = 200;
      this.itemNames[12][0] = "";
      this.itemData[12][0] = 999;
      this.itemData[12][1] = 10;
      this.itemData[12][2] = 888;
      this.itemData[12][3] = 12;
      this.itemData[12][4] = 888;
      this.itemData[12][5] = 18;
      this.itemData[12][6] = 288;
      this.itemNames[13][0] = "";
      this.itemData[13][0] = 888;
      this.itemData[13][1] = 10;
      this.itemData[13][2] = 600;
      this.itemData[13][3] = 14;
      this.itemData[13][4] = 200;
      this.itemData[13][5] = 16;
      this.itemData[13][6] = 200;
      this.itemNames[14][0] = "";
      this.itemData[14][0] = 888;
      this.itemData[14][1] = 16;
      this.itemData[14][2] = 180;
      this.itemData[14][3] = 17;
      this.itemData[14][4] = 180;
      this.itemData[14][5] = 18;
      this.itemData[14][6] = 180;
      // Shoe rows 15 to 20 match shoesOwned index + 15.
      this.itemNames[15][0] = "";
      this.itemData[15][0] = 488;
      this.itemData[15][1] = 10;
      this.itemData[15][2] = 800;
      this.itemData[15][3] = 11;
      this.itemData[15][4] = 200;
      this.itemData[15][5] = 13;
      this.itemData[15][6] = 200;
      this.itemNames[16][0] = "";
      this.itemData[16][0] = 568;
      this.itemData[16][1] = 10;
      this.itemData[16][2] = 800;
      this.itemData[16][3] = 12;
      this.itemData[16][4] = 800;
      this.itemData[16][5] = 14;
      this.itemData[16][6] = 200;
      this.itemNames[17][0] = "";
      this.itemData[17][0] = 888;
      this.itemData[17][1] = 16;
      this.itemData[17][2] = 140;
      this.itemData[17][3] = 17;
      this.itemData[17][4] = 140;
      this.itemData[17][5] = 18;
      this.itemData[17][6] = 140;
      this.itemNames[18][0] = "";
      this.itemData[18][0] = 988;
      this.itemData[18][1] = 10;
      this.itemData[18][2] = 888;
      this.itemData[18][3] = 12;
      this.itemData[18][4] = 888;
      this.itemData[18][5] = 18;
      this.itemData[18][6] = 200;
      this.itemNames[19][0] = "";
      this.itemData[19][0] = 888;
      this.itemData[19][1] = 11;
      this.itemData[19][2] = 130;
      this.itemData[19][3] = 13;
      this.itemData[19][4] = 130;
      this.itemData[19][5] = 16;
      this.itemData[19][6] = 160;
      this.itemNames[20][0] = "";
      this.itemData[20][0] = 888;
      this.itemData[20][1] = 10;
      this.itemData[20][2] = 600;
      this.itemData[20][3] = 12;
      this.itemData[20][4] = 600;
      this.itemData[20][5] = 17;
      this.itemData[20][6] = 160;
      // Advert rows 21 to 23 get hand-written texts and a price; the popularity they grant is set
      // by drawAdShop, not read from these rows.
      this.itemNames[21][0] = "HTML\u9875\u9762";
      this.itemNames[21][1] = "\u589e\u52a0\u540d\u6c14200";
      this.itemData[21][0] = 200;
      this.itemNames[22][0] = "FLASH\u9875\u9762";
      this.itemNames[22][1] = "\u589e\u52a0\u540d\u6c14400";
      this.itemData[22][0] = 350;
      this.itemNames[23][0] = "\u95e8\u6237\u7f51\u7ad9";
      this.itemNames[23][1] = "\u589e\u52a0\u540d\u6c14600";
      this.itemData[23][0] = 500;

      // Texts are generated for rows 0 to 20, so the advert texts written above stay as they are.
      for(this.tempIndex = 0; this.tempIndex < 21; ++this.tempIndex) {
         this.buildItemDescription(this.tempIndex);
      }
   }
   
   void initStatsTable() {
      // New-game state: location 5, hairstyle 1, clothes 0, no shoes (-1) and day 0, matching the
      // -1 marks in the ownership arrays below.
      this.stats[0] = 5;
      this.stats[1] = 0;
      this.stats[2] = 1;
      this.stats[3] = 0;
      this.stats[4] = -1;
      this.stats[5] = 0;
      this.stats[6] = 90;
      this.stats[7] = 99;
      this.stats[8] = 90;
      this.stats[9] = 300;
      this.stats[10] = 10;
      this.stats[11] = 20;
      this.stats[12] = 10;
      this.stats[13] = 30;
      this.stats[14] = 15;
      // 9200 lies inside the 8000 to 11000 band where drawActivityResult takes nothing off gains
      // to stat 7; the wardrobe shows it as 9200 / 200 = 46.
      this.stats[15] = 9200;
      this.stats[16] = 8;
      this.stats[17] = 8;
      this.stats[18] = 8;
      this.stats[19] = 0;
      this.stats[20] = 0;
      this.stats[21] = 0;
      this.stats[22] = 0;
      // The worn entries (-1) match stats[2] and stats[3]; entries set to 1 start on sale and 0
      // are not offered.
      this.hairOwned[0] = 1;
      this.hairOwned[1] = -1;
      this.hairOwned[2] = 1;
      this.hairOwned[3] = 1;
      this.hairOwned[4] = 1;
      this.hairOwned[5] = 0;
      this.hairOwned[6] = 0;
      this.hairOwned[7] = 0;
      this.clothesOwned[0] = -1;
      this.clothesOwned[1] = 1;
      this.clothesOwned[2] = 1;
      this.clothesOwned[3] = 1;
      this.clothesOwned[4] = 0;
      this.clothesOwned[5] = 0;
      this.clothesOwned[6] = 0;
      this.shoesOwned[0] = 1;
      this.shoesOwned[1] = 1;
      this.shoesOwned[2] = 0;
      this.shoesOwned[3] = 0;
      this.shoesOwned[4] = 0;
      this.shoesOwned[5] = 0;
      // Row 0 is location index 0, entry 0: it plays costume 15, uses 2 days, takes 3, 4 and 3
      // from stats 6 to 8 and gives 20 money and 5 of stat 13; drawActivityResult adds stats[13] /
      // 4 to the money.
      this.activityTable[0][0] = 0;
      this.activityTable[0][1] = 0;
      this.activityTable[0][2] = 15;
      this.activityTable[0][3] = 0;
      this.activityTable[0][4] = 0;
      this.activityTable[0][5] = 2;
      this.activityTable[0][6] = -3;
      this.activityTable[0][7] = -4;
      this.activityTable[0][8] = -3;
      this.activityTable[0][9] = 20;
      this.activityTable[0][10] = 0;
      this.activityTable[0][11] = 0;
      this.activityTable[0][12] = 0;
      this.activityTable[0][13] = 5;
      this.activityTable[0][14] = 0;
      this.activityTable[0][15] = 0;
      this.activityTable[0][16] = 0;
      this.activityTable[0][17] = 0;
      this.activityTable[0][18] = 0;
      this.activityTable[1][0] = 0;
      this.activityTable[1][1] = 1;
      this.activityTable[1][2] = 13;
      this.activityTable[1][3] = 0;
      this.activityTable[1][4] = 0;
      this.activityTable[1][5] = 3;
      this.activityTable[1][6] = -3;
      this.activityTable[1][7] = -3;
      this.activityTable[1][8] = 1;
      this.activityTable[1][9] = 25;
      this.activityTable[1][10] = 0;
      this.activityTable[1][11] = 5;
      this.activityTable[1][12] = 0;
      this.activityTable[1][13] = 0;
      this.activityTable[1][14] = 0;
      this.activityTable[1][15] = 30;
      this.activityTable[1][16] = 0;
      this.activityTable[1][17] = 0;
      this.activityTable[1][18] = 0;
      this.activityTable[2][0] = 0;
      this.activityTable[2][1] = 2;
      this.activityTable[2][2] = 5;
      this.activityTable[2][3] = 0;
      this.activityTable[2][4] = 0;
      this.activityTable[2][5] = 3;
      this.activityTable[2][6] = -2;
      this.activityTable[2][7] = -5;
      this.activityTable[2][8] = -5;
      this.activityTable[2][9] = 30;
      this.activityTable[2][10] = 0;
      this.activityTable[2][11] = 0;
      this.activityTable[2][12] = 2;
      this.activityTable[2][13] = 0;
      this.activityTable[2][14] = 0;
      this.activityTable[2][15] = 20;
      this.activityTable[2][16] = 0;
      this.activityTable[2][17] = 0;
      this.activityTable[2][18] = 0;
      this.activityTable[3][0] = 0;
      this.activityTable[3][1] = 3;
      this.activityTable[3][2] = 3;
      this.activityTable[3][3] = 0;
      this.activityTable[3][4] = 0;
      this.activityTable[3][5] = 2;
      this.activityTable[3][6] = 6;
      this.activityTable[3][7] = -4;
      this.activityTable[3][8] = -4;
      this.activityTable[3][9] = 0;
      this.activityTable[3][10] = 1;
      this.activityTable[3][11] = 0;
      this.activityTable[3][12] = 3;
      this.activityTable[3][13] = 0;
      this.activityTable[3][14] = 4;
      this.activityTable[3][15] = 5;
      this.activityTable[3][16] = 0;
      this.activityTable[3][17] = 0;
      this.activityTable[3][18] = 0;
      // Row 4 (location index 1, entry 0) is the hair-shop visit: column 2 is -1, so the player
      // figure is shown, and drawHairShop writes the price into column 9.
      this.activityTable[4][0] = 1;
      this.activityTable[4][1] = 0;
      this.activityTable[4][2] = -1;
      this.activityTable[4][3] = 0;
      this.activityTable[4][4] = 0;
      this.activityTable[4][5] = 1;
      this.activityTable[4][6] = 3;
      this.activityTable[4][7] = -3;
      this.activityTable[4][8] = -4;
      this.activityTable[4][9] = 0;
      this.activityTable[4][10] = 0;
      this.activityTable[4][11] = 0;
      this.activityTable[4][12] = 0;
      this.activityTable[4][13] = 0;
      this.activityTable[4][14] = 0;
      this.activityTable[4][15] = 10;
      this.activityTable[4][16] = 0;
      this.activityTable[4][17] = 0;
      this.activityTable[4][18] = 0;
      this.activityTable[5][0] = 1;
      this.activityTable[5][1] = 1;
      this.activityTable[5][2] = 0;
      this.activityTable[5][3] = 0;
      this.activityTable[5][4] = 0;
      this.activityTable[5][5] = 2;
      this.activityTable[5][6] = 3;
      this.activityTable[5][7] = -2;
      this.activityTable[5][8] = -4;
      this.activityTable[5][9] = -300;
      this.activityTable[5][10] = 55;
      this.activityTable[5][11] = 0;
      this.activityTable[5][12] = 0;
      this.activityTable[5][13] = 0;
      this.activityTable[5][14] = 0;
      this.activityTable[5][15] = 15;
      this.activityTable[5][16] = 0;
      this.activityTable[5][17] = 0;
      this.activityTable[5][18] = 0;
      // Rows 6 and 7 are the clothes and shoe shop visits; their money column 9 is overwritten
      // with the negative price at each purchase.
      this.activityTable[6][0] = 1;
      this.activityTable[6][1] = 2;
      this.activityTable[6][2] = 8;
      this.activityTable[6][3] = 0;
      this.activityTable[6][4] = 0;
      this.activityTable[6][5] = 1;
      this.activityTable[6][6] = 3;
      this.activityTable[6][7] = -4;
      this.activityTable[6][8] = -4;
      this.activityTable[6][9] = 0;
      this.activityTable[6][10] = 0;
      this.activityTable[6][11] = 0;
      this.activityTable[6][12] = 0;
      this.activityTable[6][13] = 0;
      this.activityTable[6][14] = 0;
      this.activityTable[6][15] = 12;
      this.activityTable[6][16] = 0;
      this.activityTable[6][17] = 0;
      this.activityTable[6][18] = 0;
      this.activityTable[7][0] = 1;
      this.activityTable[7][1] = 3;
      this.activityTable[7][2] = 8;
      this.activityTable[7][3] = 0;
      this.activityTable[7][4] = 0;
      this.activityTable[7][5] = 1;
      this.activityTable[7][6] = 2;
      this.activityTable[7][7] = -3;
      this.activityTable[7][8] = -4;
      this.activityTable[7][9] = 0;
      this.activityTable[7][10] = 0;
      this.activityTable[7][11] = 0;
      this.activityTable[7][12] = 0;
      this.activityTable[7][13] = 0;
      this.activityTable[7][14] = 0;
      this.activityTable[7][15] = 13;
      this.activityTable[7][16] = 0;
      this.activityTable[7][17] = 0;
      this.activityTable[7][18] = 0;
      this.activityTable[8][0] = 1;
      this.activityTable[8][1] = 4;
      this.activityTable[8][2] = 4;
      this.activityTable[8][3] = 0;
      this.activityTable[8][4] = 0;
      this.activityTable[8][5] = 1;
      this.activityTable[8][6] = 30;
      this.activityTable[8][7] = 30;
      this.activityTable[8][8] = -3;
      this.activityTable[8][9] = -80;
      this.activityTable[8][10] = 0;
      this.activityTable[8][11] = 0;
      this.activityTable[8][12] = 0;
      this.activityTable[8][13] = 0;
      this.activityTable[8][14] = 0;
      this.activityTable[8][15] = 100;
      this.activityTable[8][16] = 0;
      this.activityTable[8][17] = 0;
      this.activityTable[8][18] = 0;
      // Row 9 (location index 2, entry 0) is the advert shop visit; drawAdShop writes the price
      // into column 9 and the popularity gain into column 12.
      this.activityTable[9][0] = 2;
      this.activityTable[9][1] = 0;
      this.activityTable[9][2] = 14;
      this.activityTable[9][3] = 0;
      this.activityTable[9][4] = 0;
      this.activityTable[9][5] = 5;
      this.activityTable[9][6] = -1;
      this.activityTable[9][7] = -3;
      this.activityTable[9][8] = -3;
      this.activityTable[9][9] = 0;
      this.activityTable[9][10] = 0;
      this.activityTable[9][11] = 0;
      this.activityTable[9][12] = 0;
      this.activityTable[9][13] = 0;
      this.activityTable[9][14] = 0;
      this.activityTable[9][15] = 20;
      this.activityTable[9][16] = 0;
      this.activityTable[9][17] = 0;
      this.activityTable[9][18] = 0;
      this.activityTable[10][0] = 2;
      this.activityTable[10][1] = 1;
      this.activityTable[10][2] = 6;
      this.activityTable[10][3] = 0;
      this.activityTable[10][4] = 0;
      this.activityTable[10][5] = 2;
      this.activityTable[10][6] = -1;
      this.activityTable[10][7] = -2;
      this.activityTable[10][8] = -3;
      this.activityTable[10][9] = -150;
      this.activityTable[10][10] = 0;
      this.activityTable[10][11] = 0;
      this.activityTable[10][12] = 40;
      this.activityTable[10][13] = 0;
      this.activityTable[10][14] = 0;
      this.activityTable[10][15] = 20;
      this.activityTable[10][16] = 0;
      this.activityTable[10][17] = 0;
      this.activityTable[10][18] = 0;
      this.activityTable[11][0] = 3;
      this.activityTable[11][1] = 0;
      this.activityTable[11][2] = 12;
      this.activityTable[11][3] = 0;
      this.activityTable[11][4] = 0;
      this.activityTable[11][5] = 3;
      this.activityTable[11][6] = -3;
      this.activityTable[11][7] = -3;
      this.activityTable[11][8] = 15;
      this.activityTable[11][9] = 0;
      this.activityTable[11][10] = 1;
      this.activityTable[11][11] = 5;
      this.activityTable[11][12] = 1;
      this.activityTable[11][13] = 0;
      this.activityTable[11][14] = 2;
      this.activityTable[11][15] = 20;
      this.activityTable[11][16] = 0;
      this.activityTable[11][17] = 0;
      this.activityTable[11][18] = 0;
      this.activityTable[12][0] = 3;
      this.activityTable[12][1] = 1;
      this.activityTable[12][2] = 9;
      this.activityTable[12][3] = 0;
      this.activityTable[12][4] = 0;
      this.activityTable[12][5] = 2;
      this.activityTable[12][6] = -1;
      this.activityTable[12][7] = -1;
      this.activityTable[12][8] = -2;
      this.activityTable[12][9] = 0;
      this.activityTable[12][10] = 1;
      this.activityTable[12][11] = 0;
      this.activityTable[12][12] = 0;
      this.activityTable[12][13] = 0;
      this.activityTable[12][14] = 1;
      this.activityTable[12][15] = 20;
      this.activityTable[12][16] = 15;
      this.activityTable[12][17] = 0;
      this.activityTable[12][18] = 0;
      this.activityTable[13][0] = 3;
      this.activityTable[13][1] = 2;
      this.activityTable[13][2] = 5;
      this.activityTable[13][3] = 0;
      this.activityTable[13][4] = 0;
      this.activityTable[13][5] = 2;
      this.activityTable[13][6] = -1;
      this.activityTable[13][7] = -1;
      this.activityTable[13][8] = -2;
      this.activityTable[13][9] = 0;
      this.activityTable[13][10] = 1;
      this.activityTable[13][11] = 1;
      this.activityTable[13][12] = 0;
      this.activityTable[13][13] = 0;
      this.activityTable[13][14] = 0;
      this.activityTable[13][15] = 20;
      this.activityTable[13][16] = 0;
      this.activityTable[13][17] = 15;
      this.activityTable[13][18] = 0;
      this.activityTable[14][0] = 3;
      this.activityTable[14][1] = 3;
      this.activityTable[14][2] = 2;
      this.activityTable[14][3] = 0;
      this.activityTable[14][4] = 0;
      this.activityTable[14][5] = 2;
      this.activityTable[14][6] = -1;
      this.activityTable[14][7] = -1;
      this.activityTable[14][8] = -2;
      this.activityTable[14][9] = 0;
      this.activityTable[14][10] = 1;
      this.activityTable[14][11] = 0;
      this.activityTable[14][12] = 0;
      this.activityTable[14][13] = 1;
      this.activityTable[14][14] = 0;
      this.activityTable[14][15] = -50;
      this.activityTable[14][16] = 0;
      this.activityTable[14][17] = 0;
      this.activityTable[14][18] = 15;
      this.activityTable[15][0] = 3;
      this.activityTable[15][1] = 4;
      this.activityTable[15][2] = 11;
      this.activityTable[15][3] = 0;
      this.activityTable[15][4] = 0;
      this.activityTable[15][5] = 1;
      this.activityTable[15][6] = -1;
      this.activityTable[15][7] = -4;
      this.activityTable[15][8] = -2;
      this.activityTable[15][9] = -50;
      this.activityTable[15][10] = 1;
      this.activityTable[15][11] = 0;
      this.activityTable[15][12] = 0;
      this.activityTable[15][13] = 2;
      this.activityTable[15][14] = 0;
      this.activityTable[15][15] = -300;
      this.activityTable[15][16] = 0;
      this.activityTable[15][17] = 0;
      this.activityTable[15][18] = 0;
      // Rows 16 to 18 belong to the last location; the first frame of the list reads their day
      // cost from column 5.
      this.activityTable[16][0] = 4;
      this.activityTable[16][1] = 0;
      this.activityTable[16][2] = 10;
      this.activityTable[16][3] = 0;
      this.activityTable[16][4] = 0;
      this.activityTable[16][5] = 1;
      this.activityTable[16][6] = 4;
      this.activityTable[16][7] = 12;
      this.activityTable[16][8] = -3;
      this.activityTable[16][9] = 0;
      this.activityTable[16][10] = -1;
      this.activityTable[16][11] = -1;
      this.activityTable[16][12] = 0;
      this.activityTable[16][13] = -1;
      this.activityTable[16][14] = 0;
      this.activityTable[16][15] = 120;
      this.activityTable[16][16] = 0;
      this.activityTable[16][17] = 0;
      this.activityTable[16][18] = 0;
      this.activityTable[17][0] = 4;
      this.activityTable[17][1] = 1;
      this.activityTable[17][2] = 1;
      this.activityTable[17][3] = 0;
      this.activityTable[17][4] = 0;
      this.activityTable[17][5] = 2;
      this.activityTable[17][6] = 20;
      this.activityTable[17][7] = -1;
      this.activityTable[17][8] = -2;
      this.activityTable[17][9] = -15;
      this.activityTable[17][10] = 0;
      this.activityTable[17][11] = 2;
      this.activityTable[17][12] = 2;
      this.activityTable[17][13] = 0;
      this.activityTable[17][14] = 4;
      this.activityTable[17][15] = 40;
      this.activityTable[17][16] = 0;
      this.activityTable[17][17] = 0;
      this.activityTable[17][18] = 0;
      // Row 18 makes drawActivityResult call saveGame when its animation ends; it uses one day and
      // adds 1 to several stats.
      this.activityTable[18][0] = 4;
      this.activityTable[18][1] = 2;
      this.activityTable[18][2] = 7;
      this.activityTable[18][3] = 0;
      this.activityTable[18][4] = 0;
      this.activityTable[18][5] = 1;
      this.activityTable[18][6] = 1;
      this.activityTable[18][7] = 1;
      this.activityTable[18][8] = 1;
      this.activityTable[18][9] = 0;
      this.activityTable[18][10] = 1;
      this.activityTable[18][11] = 1;
      this.activityTable[18][12] = 1;
      this.activityTable[18][13] = 1;
      this.activityTable[18][14] = 1;
      this.activityTable[18][15] = 0;
      this.activityTable[18][16] = 0;
      this.activityTable[18][17] = 0;
      this.activityTable[18][18] = 0;
   }

   protected void paint(Graphics g) {
      // All per-frame work, input handling included, happens inside this call.
      this.drawFrame(g);
   }

   public void run() {
      // The item tables are built on this thread before the first frame, so the splash and shops
      // find them filled.
      this.initItemTable();
      this.gameState = 0;
      this.subState = 0;

      while(running) {
         try {
            this.refreshScreen();
            // Sleeps for what is left of a 139 ms frame, measured from the end of the previous
            // sleep: a 40 ms paint leaves a 99 ms sleep. If painting overran, 20 ms is slept
            // instead; the first frame, with lastFrameTime still 0, takes that path too.
            this.sleepMillis = 139L - (System.currentTimeMillis() - this.lastFrameTime);
            if(this.sleepMillis <= 0L) {
               this.sleepMillis = 20L;
            }

            Thread.sleep(this.sleepMillis);
            this.lastFrameTime = System.currentTimeMillis();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Reached after running turns false, from the title menu's exit entry.
      if(GameMidlet.instance != null) {
         GameMidlet.instance.destroyApp(true);
      }

   }

   private void refreshScreen() {
      // serviceRepaints waits until paint has run, so one pass of the loop in run is one game
      // step.
      this.repaint();
      this.serviceRepaints();
   }

   private void drawFrame(Graphics g) {
      // While a message box is up the key is moved into savedKey, so the screen drawn below sees
      // 8888 and does not react; it is put back only for advanceMessage after the screen is drawn.
      if(this.dialogActive) {
         this.savedKey = this.pendingKey;
         this.pendingKey = 8888;
      }

      switch(this.gameState) {
      case 0:
         this.drawSplash(g);
         break;
      case 1:
         this.drawTitleMenu(g);
         break;
      case 2:
         this.drawGameScreen(g);
         break;
      default:
         break;
      }

      // The event draws over the current screen, after it, so its output stays on top.
      if(this.eventActive) {
         this.events[this.eventIndex].tick(this, g);
      }

      // The message box is drawn last, above the screen and any event.
      if(this.dialogActive) {
         if(this.savedKey != 8888) {
            this.pendingKey = this.savedKey;
         }

         this.advanceMessage();
         this.drawMessage(g);
         // Cleared so the next frame starts with no saved key.
         this.savedKey = 8888;
      }

   }

   private void drawSplash(Graphics g) {
      // subState advances once per frame whatever a stage does: 0 shows the first logo, 1 loads
      // board images, stats and events behind the second logo, 2 loads the title images, 3 loads
      // body and costume images and opens the title menu.
      switch(subState++) {
         case 0:
            try {
               System.gc();
               g.setClip(0, 0, screenWidth, screenHeight);
               g.setColor(0xffffff);
               g.fillRect(0, 0, screenWidth, screenHeight);
               this.logoImage = Image.createImage("/logo1.png");
               g.drawImage(this.logoImage, screenWidth - this.logoImage.getWidth() >> 1,
                  screenHeight - this.logoImage.getHeight() >> 1, TOP_LEFT_ANCHOR);
               this.splashStart = System.currentTimeMillis();
            } catch (Exception e) {}
         break;
         case 1:
            try {
               this.splashStart = System.currentTimeMillis();
               // Board images come first because lace, board and heart images are used by most
               // later screens; loadEvents in this stage must finish before saveGame or loadGame
               // touch events.
               this.loadBoardImages();
               this.initStatsTable();
               g.setColor(0xffffff);
               g.fillRect(0, 0, screenWidth, screenHeight);
               this.logoImage = Image.createImage("/logo2.png");
               g.drawImage(this.logoImage, screenWidth - this.logoImage.getWidth() >> 1,
                  screenHeight - this.logoImage.getHeight() >> 1, TOP_LEFT_ANCHOR);
               // Sleeps only the rest of 3 seconds from splashStart: if loading took 1200 ms the
               // sleep is 1800 ms, and if it took longer there is no sleep.
               if (3000L - (System.currentTimeMillis() - splashStart) > 0) {
                  Thread.sleep(3000L - (System.currentTimeMillis() - splashStart));
               }
               this.splashStart = System.currentTimeMillis();
               System.gc();
               this.loadEvents(1);
            } catch (Exception e) {
               e.printStackTrace();
            }
         break;
         case 2:
            try {
               this.loadTitleImages();
               if(3000L - (System.currentTimeMillis() - this.splashStart) > 0L) {
                  Thread.sleep(3000L - (System.currentTimeMillis() - this.splashStart));
               }

               this.splashStart = System.currentTimeMillis();
               // The logo is dropped once the title images exist, freeing its memory.
               this.logoImage = null;
               System.gc();
               g.drawImage(this.titleImage, 0, 0, TOP_LEFT_ANCHOR);
               g.drawImage(this.titleBottomImage, 0, 0, TOP_LEFT_ANCHOR);
            } catch (Exception e) {
               e.printStackTrace();
            }
         break;
         case 3:
            try {
               this.loadBodyImages();
               this.loadCostumeImages();
               if(3000L - (System.currentTimeMillis() - this.splashStart) > 0L) {
                  Thread.sleep(3000L - (System.currentTimeMillis() - this.splashStart));
               }

               // subState goes back to 0 because drawTitleMenu reads it as its own step.
               this.gameState = 1;
               this.subState = 0;
               this.menuIndex = 0;
            } catch (Exception e) {
               e.printStackTrace();
            }
         break;
         default:
         break;
      }

   }

   private void drawTitleMenu(Graphics g) {
      // subState 0 shows the menu; 1 to 5 carry out the chosen entry.
      switch(this.subState) {
         case 0:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.titleImage, 0, 0, TOP_LEFT_ANCHOR);
            g.setClip(0, 0, screenWidth, screenHeight);
            this.setDefaultFont(g);

         // Five boards 29 px apart; the highlighted entry is drawn in white, the others in a
         // second colour.
         for(this.index = 0; this.index < 5; ++this.index) {
            g.drawImage(this.boardImage, 73, 38 + this.index * 29, TOP_LEFT_ANCHOR);
            if(this.index == this.menuIndex) {
               this.drawShadowText(g, this.mainMenuItems[this.index], 84, 41 + this.index * 29,
                  16777215, 7884831, TOP_LEFT_ANCHOR);
            } else {
               this.drawShadowText(g, this.mainMenuItems[this.index], 84, 41 + this.index * 29,
                  16765271, 7884831, TOP_LEFT_ANCHOR);
            }
         }

         // Every branch of this key switch returns, so control does not fall into case 1.
         // Selecting sets subState to menuIndex + 1: 1 new game, 2 load, 3 help text, 4 about
         // text, 5 exit; up and down wrap between 0 and 4.
         switch(this.pendingKey) {
            case KEY_SOFT_LEFT:
            case KEY_NUM5:
               this.subState = this.menuIndex + 1;
               this.pendingKey = 8888;
               return;
            case KEY_DOWN:
               if(this.menuIndex < 4) {
                  ++this.menuIndex;
               } else {
                  this.menuIndex = 0;
               }

               this.pendingKey = 8888;
               return;
            case KEY_UP:
               if(this.menuIndex > 0) {
                  --this.menuIndex;
               } else {
                  this.menuIndex = 4;
               }

               this.pendingKey = 8888;
               return;
            default:
               return;
         }
         case 1:
            // Stats are reset before the midlet's startForm takes the display; subState 6 matches
            // no case here, so this screen does nothing more on its own.
            this.initStatsTable();
            this.subState = 6;
            Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.instance.startForm);
            break;
         case 2:
            // loadGame returns 0 when there is no save, which sends the menu back to step 0; after
            // a successful load it has already switched gameState to 2.
            if(this.loadGame() == 0) {
               this.subState = 0;
            }
            break;
         case 3:
            // drawTextPage returns nonzero when the right soft key closes the page.
            if(this.drawTextPage(g, this.introText, 1) != 0) {
               this.subState = 0;
            }
         break;
         case 4:
            if(this.drawTextPage(g, this.creditsText, 1) != 0) {
               this.subState = 0;
            }
         break;
         case 5:
            // The loop in run stops and then destroys the midlet.
            running = false;
            break;
         default:
            break;
      }

   }

   /**
    * Draws one page of s, 9 lines of up to 9 characters, and handles paging keys. It returns 1
    * when the right soft key closes it (textPage goes back to 0), otherwise 0. isFull 1 adds page
    * and back labels at the bottom; 0 draws an npc figure and a blinking heart instead.
    */
   byte drawTextPage(Graphics g, String s, int isFull) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(242, 233, 192);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      int linesPerPage = 9;
      int textY = 9;
      int textX = 18;
      int lineLength = 9;
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0xffffff);
      g.fillRect(0, 0, screenWidth, screenHeight);
      this.drawTileFrame(g, 0, 0, 11, 14, 0);
      g.setClip(0, 0, screenWidth, screenHeight);
      setDefaultFont(g);
      int lines = 0;
      int column = 0;
      int pos;

      // skip the text of the pages before the current one
      for(pos = 0; pos < s.length() && lines / linesPerPage < this.textPage; ++pos) {
         // Counts lines exactly as drawWrappedText breaks them (after 9 characters or at '\n',
         // with '&' restarting the column), so each page starts where the previous one stopped;
         // with no newlines page 1 starts at character 81.
         if(++column >= lineLength || s.charAt(pos) == '\n') {
            ++lines;
            column = 0;
         }

         if(s.charAt(pos) == '&') {
            column = 0;
         }
      }

      // If the skip reached the end, the requested page is empty, so textPage steps back one and
      // the next frame shows the last real page.
      if(pos < s.length()) {
         this.drawWrappedText(g, s, textX, textY, pos, linesPerPage, lineLength, 20592, 16777215);
      } else {
         --this.textPage;
      }

      switch(this.pendingKey) {
         case KEY_SOFT_RIGHT:
            this.pendingKey = 8888;
            this.textPage = 0;
            return 1;
         case KEY_SOFT_LEFT:
         case KEY_DOWN:
         case KEY_NUM5:
            // Paging forward happens only while text remains from this page's start.
            if(pos < s.length()) {
               ++this.textPage;
            }
            break;
         case KEY_UP:
            if(this.textPage > 0) {
               --this.textPage;
            }
            break;
         default:
            break;
      }

      // The key is consumed whether or not it changed the page.
      this.pendingKey = 8888;
      if(isFull == 1) {
         // Four 27-pixel crops of barImage make the two button backgrounds under the labels.
         g.setClip(5, 181, 27, 27);
         g.drawImage(this.barImage, -31, 181, TOP_LEFT_ANCHOR);
         g.setClip(26, 181, 27, 27);
         g.drawImage(this.barImage, -60, 181, TOP_LEFT_ANCHOR);
         g.setClip(129, 181, 27, 27);
         g.drawImage(this.barImage, 93, 181, TOP_LEFT_ANCHOR);
         g.setClip(150, 181, 27, 27);
         g.drawImage(this.barImage, 64, 181, TOP_LEFT_ANCHOR);
         g.setColor(0);
         setDefaultFont(g);
         g.setClip(0, 0, screenWidth, screenHeight);
         this.drawShadowText(g, "\u7ffb\u9875", 11, 185, 7880720, 16777215, TOP_LEFT_ANCHOR);
         this.drawShadowText(g, "\u8fd4\u56de", 134, 185, 7880720, 16777215, TOP_LEFT_ANCHOR);
      }

      if(isFull == 0) {
         g.setClip(60, 12, 44, 60);
         g.drawImage(this.npcImage, -28, 12, TOP_LEFT_ANCHOR);
         // The heart alternates between two 15-pixel frames each call.
         this.animFrame = (byte)((this.animFrame + 1) % 2);
         g.setClip(139, 181, 15, 14);
         g.drawImage(this.heartImage, 79 - 15 * this.animFrame, 181, TOP_LEFT_ANCHOR);
      }

      return 0;
   }

   private void drawGameScreen(Graphics g) {
      // subState 0 map, 1 to 4 the shops (values returned by getShopSubState), 5 activity list, 6
      // pause menu, 7 wardrobe and status, 8 activity animation, 10 contest.
      switch(this.subState) {
         case 0:
            this.drawCityView(g, 0);
            break;
         case 1:
            this.drawClothesShop(g);
            break;
         case 2:
            this.drawHairShop(g);
            break;
         case 3:
            this.drawShoeShop(g);
            break;
         case 4:
            this.drawAdShop(g);
            break;
         case 5:
            this.drawActivityMenu(g);
            break;
         case 6:
            this.drawPauseMenu(g);
            break;
         case 7:
            this.drawWardrobe(g);
            break;
         case 8:
            this.drawActivityResult(g);
            break;
         case 10:
            this.drawContestScene(g);
            break;
         default:
            break;
      }

   }

   void drawContestScene(Graphics g) {
      // phase walks the contest: 0 the opening page, 1, 3 and 5 round introductions whose closing
      // computes a score, 2, 4 and 6 the counting score board, 7 the ending roll.
      switch(this.phase) {
         case 0:
            if(this.drawTextPage(g, this.dialogLines[0], 0) != 0) {
               ++this.phase;
            }
            break;
         case 1:
         case 3:
         case 5:
            // 1 + phase / 2 maps phases 1, 3 and 5 to dialogLines 1, 2 and 3.
            if(this.drawTextPage(g, this.dialogLines[1 + this.phase / 2], 0) != 0) {
               // The pass text is the default; a score under 60 replaces it with the elimination
               // text.
               this.resultText = "\u606d\u559c\u4f60\u987a\u5229\u8fc7\u5173\uff01";
               switch(this.phase) {
                  case 1:
                     // Round 1 averages four capped scores: stats 10/9, 11/5, 13/4 and 14/5.
                     // Values 900, 400, 300 and 500 give 100, 80, 75 and 100, so 355 / 4 = 88.
                     this.tempScore = this.stats[10] / 9;
                     if(this.tempScore > 100) {
                        this.tempScore = 100;
                     }

                     this.totalScore = this.tempScore;
                     this.tempScore = this.stats[11] / 5;
                     if(this.tempScore > 100) {
                        this.tempScore = 100;
                     }

                     this.totalScore += this.tempScore;
                     this.tempScore = this.stats[13] / 4;
                     if(this.tempScore > 100) {
                        this.tempScore = 100;
                     }

                     this.totalScore += this.tempScore;
                     this.tempScore = this.stats[14] / 5;
                     if(this.tempScore > 100) {
                        this.tempScore = 100;
                     }

                     this.totalScore += this.tempScore;
                     this.totalScore /= 4;
                     // Falling short of one minimum costs a quarter: with stat 13 at 80 the sum is
                     // 100 + 80 + 20 + 100 = 300, 300 / 4 = 75, and 75 - 18 = 57, which
                     // eliminates.
                     if(this.stats[10] < 300 || this.stats[11] < 100 || this.stats[13] < 90 ||
                        this.stats[14] < 100) {
                        this.totalScore -= this.totalScore / 4;
                     }

                     if(this.totalScore > 100) {
                        this.totalScore = 100;
                     }

                     if(this.totalScore < 60) {
                        this.resultText = "\u5bf9\u4e0d\u8d77,\u4f60\u88ab\u6dd8\u6c70\u4e86\uff01";
                     }
                     break;
                  case 3:
                     // Round 2 averages the three talent stats divided by 6 and capped at 100,
                     // with the same quarter penalty below 150: 600, 450 and 300 give 100, 75 and
                     // 50, so 225 / 3 = 75 with no penalty.
                     this.tempScore = this.stats[16] / 6;
                     if(this.tempScore > 100) {
                        this.tempScore = 100;
                     }

                     this.totalScore = this.tempScore;
                     this.tempScore = this.stats[17] / 6;
                     if(this.tempScore > 100) {
                        this.tempScore = 100;
                     }

                     this.totalScore += this.tempScore;
                     this.tempScore = this.stats[18] / 6;
                     if(this.tempScore > 100) {
                        this.tempScore = 100;
                     }

                     this.totalScore += this.tempScore;
                     this.totalScore /= 3;
                     if(this.stats[16] < 150 || this.stats[17] < 150 || this.stats[18] < 150) {
                        this.totalScore -= this.totalScore / 4;
                     }

                     if(this.totalScore < 60) {
                        this.resultText = "\u5bf9\u4e0d\u8d77,\u4f60\u88ab\u6dd8\u6c70\u4e86\uff01";
                     }
                     break;
                  case 5:
                     // Popularity is not capped. In the final phase a score of 100 or more wins,
                     // and anything else becomes a rank of 10 - (score - 60) / 4. For example, a
                     // score of 80 gives rank 5.
                     this.totalScore = this.stats[12] / 30;
                     // Popularity 2400 gives 80; 1800 gives 60, the lowest score that passes.
                     if(this.totalScore < 60) {
                        this.resultText = "\u5bf9\u4e0d\u8d77,\u4f60\u88ab\u6dd8\u6c70\u4e86\uff01";
                     }
                     break;
                  default:
                     break;
               }

               // Moves to the board of the same round, which counts up from zero.
               ++this.phase;
               this.scoreCounter = 0;
            }
            break;
         case 2:
         case 4:
         case 6:
            // phase / 2 - 1 turns phases 2, 4 and 6 into board rounds 0, 1 and 2.
            this.drawScoreBoard(g, this.phase / 2 - 1);
            // The shown score climbs one point per frame until fewer than totalScore / 8 remain,
            // then slows: for 80 the step is 10, so it runs to 71, then waits 2 frames for 72, 3
            // for 73, up to 10 frames for 80. Keys pressed meanwhile are dropped.
            if(this.scoreCounter < this.totalScore) {
               this.tempValue = this.totalScore / 8;
               if(this.tempValue == 0) {
                  this.tempValue = 1;
               }

               this.tempIndex = (this.totalScore - this.scoreCounter) / this.tempValue;
               if(this.tempIndex > 0) {
                  this.tempIndex = 1;
                  this.scoreCounter += this.tempIndex;
               } else {
                  ++this.tickCounter;
                  if(this.tickCounter > this.scoreCounter + this.tempValue - this.totalScore) {
                     this.tickCounter = 0;
                     ++this.scoreCounter;
                     this.pendingKey = 8888;
                  }
               }
            } else {
               // With the count finished the result box waits for a key.
               this.drawTileFrame(g, 38, 60, 6, 4, 2);
               g.setClip(0, 0, screenWidth, screenHeight);
               this.drawWrappedText(g, this.resultText, 54, 75, 0, 2, 5, 12068920, 16777215);
               switch(this.pendingKey) {
                  case KEY_SOFT_RIGHT:
                  case KEY_NUM5:
                     if(this.totalScore < 60) {
                        this.resultText = this.statNames[0];
                        this.resultText = this.resultText + this.dialogLines[6];
                        this.flagState = 0;
                        this.tempScore = this.stats[10] / 9;
                        if(this.tempScore > 100) {
                           this.tempScore = 100;
                        }

                        this.totalScore = this.tempScore;
                        this.tempScore = this.stats[11] / 5;
                        if(this.tempScore > 100) {
                           this.tempScore = 100;
                        }

                        this.totalScore += this.tempScore;
                        this.tempScore = this.stats[13] / 4;
                        if(this.tempScore > 100) {
                           this.tempScore = 100;
                        }

                        this.totalScore += this.tempScore;
                        this.tempScore = this.stats[14] / 5;
                        if(this.tempScore > 100) {
                           this.tempScore = 100;
                        }

                        this.totalScore += this.tempScore;
                        this.totalScore /= 4;
                     if(this.totalScore > 95) {
                        this.resultText += this.dialogLines[7] + this.dialogLines[13];
                        this.flagState = 1;
                        this.statNames[1] = "\u653f\u6cbb\u5bb6";
                     } else if(this.stats[10] > 2000) {
                        this.resultText += this.dialogLines[7] + this.dialogLines[9];
                        this.statNames[1] = "\u95ea\u4eae\u6a21\u7279";
                     } else if(this.stats[11] > 800) {
                        this.resultText += this.dialogLines[7] + this.dialogLines[8];
                        this.statNames[1] = "\u5927\u5b66\u6559\u6388";
                     } else if(this.stats[13] > 500) {
                        this.resultText += this.dialogLines[7] + this.dialogLines[10];
                        this.statNames[1] = "\u8fd0\u52a8\u5065\u5c06";
                     } else if(this.stats[14] > 1000) {
                        this.resultText += this.dialogLines[7] + this.dialogLines[12];
                        this.statNames[1] = "\u8d85\u7ea7\u62a4\u58eb";
                     } else if(this.stats[9] > 9999) {
                        this.resultText += this.dialogLines[7] + this.dialogLines[11];
                        this.statNames[1] = "\u8d85\u7ea7\u5bcc\u8c6a";
                     } else {
                        this.resultText += this.dialogLines[14];
                        this.statNames[1] = "\u8d85\u7ea7\u7a0b\u5e8f\u5458";
                     }

                     // The credits follow the ending, and phase 7 scrolls the whole text from its
                     // start.
                     this.resultText = this.resultText + "\n\n\n\n" + this.creditsText;
                     this.phase = 7;
                     this.scoreCounter = 0;
                  } else {
                     // Only the last board ends the contest; boards 2 and 4 move on to the next
                     // round's introduction. The rank formula ranks 60 tenth and 99 first, since
                     // 10 - 39 / 4 = 1.
                     if(this.phase == 6) {
                        this.resultText = this.statNames[0] +
                           this.dialogLines[this.totalScore >= 100 ? 4 : 5] + "\n\n\n\n" +
                           this.creditsText;
                        if(this.totalScore >= 100) {
                           this.statNames[1] = "\u95ea\u4eae\u5973\u4e3b\u64ad";
                        } else {
                           this.statNames[1] = "\u95ea\u4eae\u5973\u4e3b\u64ad\u7b2c" +
                              (10 - (this.totalScore - 60) / 4) + "\u540d";
                        }

                        this.scoreCounter = 0;
                     }

                     // Moves 2 to 3, 4 to 5 or 6 to 7.
                     ++this.phase;
                  }
                  break;
                  default:
                  break;
               }

               this.pendingKey = 8888;
            }
            break;
         case 7:
            // Ending roll: name, age text and title beside the player, and the text scrolling
            // below.
            this.drawTileFrame(g, 0, 0, 11, 13, 1);
            setDefaultFont(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(181, 0, 56);
            g.drawRect(13, 16, 66, 82);
            g.setColor(255, 217, 218);
            g.fillRect(14, 17, 65, 81);
            g.setColor(224, 102, 139);
            g.drawRect(15, 18, 62, 78);
            this.drawShadowText(g, this.statNames[0], 87, 26, 11796793, 16777215, TOP_LEFT_ANCHOR);
            this.drawShadowText(g, "18\u5c81", 87, 51, 11796793, 16777215, TOP_LEFT_ANCHOR);
            this.drawShadowText(g, this.statNames[1], 87, 76, 11796793, 16777215, TOP_LEFT_ANCHOR);
            this.drawPlayer(g, 18, 37, 2);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.queenImage, 25, 17, TOP_LEFT_ANCHOR);
            g.setClip(0, 105, screenWidth, 80);
            // The text starts at y 185 and rises one pixel per frame inside the band clipped from
            // y 105 to 185.
            this.drawWrappedText(g, this.resultText, 34, 185 - this.scoreCounter, 0, 1000, 7,
                                10320686, 16777215);
            ++this.scoreCounter;
            // After 240 frames a blinking heart appears and the right soft key returns to the
            // title menu.
            if(this.scoreCounter > 240) {
               this.animFrame = (byte)((this.animFrame + 1) % 2);
               g.setClip(139, 181, 15, 14);
               g.drawImage(this.heartImage, 79 - 15 * this.animFrame, 181, TOP_LEFT_ANCHOR);
               if(this.pendingKey == KEY_SOFT_RIGHT) {
                  this.gameState = 1;
                  this.subState = 0;
                  this.menuIndex = 0;
                  this.menuState = 0;
               }
            }
            break;
         default:
            break;
      }

   }

   /**
    * Draws a round's board: stage, player, the running score in a box and as a bar in the round's
    * style, round decorations, and five drifting hearts. round is 0, 1 or 2.
    */
   void drawScoreBoard(Graphics g, int round) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(this.stageImage, 0, 0, TOP_LEFT_ANCHOR);
      this.drawPlayer(g, 60, 67, 0);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(181, 0, 82);
      g.drawRect(67, 2, 38, 21);
      g.drawRect(67, 26, 38, 21);
      g.setColor(255, 189, 206);
      g.fillRect(68, 3, 37, 20);
      g.fillRect(68, 27, 37, 20);
      setDefaultFont(g);
      this.drawShadowText(g, "\u5f97\u5206", 71, 4, 8850745, 16777215, TOP_LEFT_ANCHOR);
      this.drawShadowText(g, "" + this.scoreCounter, 78, 29, 8850745, 16777215, TOP_LEFT_ANCHOR);
      this.drawStatBar(g, 50, 50, 75, this.scoreCounter, round);
      g.setClip(0, 0, screenWidth, screenHeight);
      switch(round) {
         case 0:
            g.drawImage(this.flower0Image, 55, 97, TOP_LEFT_ANCHOR);
            break;
         case 1:
            g.drawImage(this.mIconImage, 59, 90, TOP_LEFT_ANCHOR);
            g.drawImage(this.flower1Image, 95, 97, TOP_LEFT_ANCHOR);
            break;
         case 2:
            g.drawImage(this.flower0Image, 55, 97, TOP_LEFT_ANCHOR);
            g.drawImage(this.flower1Image, 95, 97, TOP_LEFT_ANCHOR);
            g.drawImage(this.queenImage, 67, 47, TOP_LEFT_ANCHOR);
            break;
         default:
            break;
      }

      // Each heart wobbles 2 px left or right with animFrame and rises 4 px a frame; above y 30 it
      // restarts at screenHeight - 20. The sprite offset uses 30 px per round and 15 per
      // animFrame, so each round has its own pair of heart frames.
      for(this.index = 0; this.index < this.floatingPositions.length; ++this.index) {
         g.setClip(this.floatingPositions[this.index][0], this.floatingPositions[this.index][1],
            15, 14);
         g.drawImage(this.heartImage,
            this.floatingPositions[this.index][0] - round * 30 - 15 * this.animFrame,
            this.floatingPositions[this.index][1], TOP_LEFT_ANCHOR);
         if(this.animFrame == 0) {
            this.floatingPositions[this.index][0] -= 2;
         } else {
            this.floatingPositions[this.index][0] += 2;
         }

         if(this.floatingPositions[this.index][1] >= 30) {
            this.floatingPositions[this.index][1] -= 4;
         } else {
            this.floatingPositions[this.index][1] = screenHeight - 20;
         }
      }

      // Toggled once per board frame, after the hearts used it.
      this.animFrame = (byte)((this.animFrame + 1) % 2);
   }

   void drawWardrobe(Graphics g) {
      // Right soft key leaves to the map and resets the wardrobe cursor state; the other keys move
      // between modes or along a rack. pendingKey is kept until the end of the method so
      // drawArrowButtons can still read left and right in modes 4 and 5.
      switch(this.pendingKey) {
         case KEY_SOFT_RIGHT:
            this.wardrobeMode = 0;
            this.animFrame = 0;
            this.slotCursor = 0;
            this.spareMode = 0;
            this.subState = 0;
            break;
         case KEY_RIGHT:
            switch(this.wardrobeMode) {
               case 0:
                  this.wardrobeMode = 1;
                  break;
               case 2:
                  // The cursor moves right only when another owned, unworn item (-2) exists, so it
                  // stops on the last one.
                  if(this.findItemSlot(this.clothesOwned, this.slotCursor + 1, -2) >= 0) {
                     ++this.slotCursor;
                  }
                  break;
               case 3:
                  if(this.findItemSlot(this.shoesOwned, this.slotCursor + 1, -2) >= 0) {
                     ++this.slotCursor;
                  }
                  break;
               default:
                  break;
            }
            break;
         case KEY_LEFT:
            switch(this.wardrobeMode) {
               case 1:
                  this.wardrobeMode = 0;
                  break;
               case 2:
               case 3:
                  if(this.slotCursor > 0) {
                     --this.slotCursor;
                  }
                  break;
               default:
                  break;
            }
            break;
         // Down cycles 0 or 1 to 2, then 3, then 0; up runs the other way, with 0 or 1 going to 3.
         case KEY_DOWN:
            switch(this.wardrobeMode) {
               case 0:
               case 1:
                  this.wardrobeMode = 2;
                  this.slotCursor = 0;
                  break;
               case 2:
                  this.wardrobeMode = 3;
                  this.slotCursor = 0;
                  break;
               case 3:
                  this.wardrobeMode = 0;
                  break;
               default:
                  break;
            }
            break;
         case KEY_UP:
            switch(this.wardrobeMode) {
               case 0:
               case 1:
                  this.wardrobeMode = 3;
                  break;
               case 2:
                  this.wardrobeMode = 0;
                  this.slotCursor = 0;
                  break;
               case 3:
                  this.wardrobeMode = 2;
                  this.slotCursor = 0;
                  break;
               default:
                  break;
            }
            break;
         case KEY_NUM5:
            switch(this.wardrobeMode) {
               case 2:
                  // Select opens the yes/no step only when the cursor points at an item.
                  if(this.findItemSlot(this.clothesOwned, this.slotCursor, -2) < 0) {
                     break;
                  }

                  this.wardrobeMode = 4;
                  this.buttonSelect = 0;
                  break;
               case 3:
                  if(this.findItemSlot(this.shoesOwned, this.slotCursor, -2) < 0) {
                     break;
                  }

                  this.buttonSelect = 0;
                  this.wardrobeMode = 5;
                  break;
               case 4:
                  if(this.buttonSelect == 0) {
                     // The item is found before slotCursor resets because the lookup uses the
                     // cursor. The old clothes lose their effects and go back to the rack as -2;
                     // the new ones become worn (-1), are stored in stats[3] and add their
                     // effects. Choosing no just returns to the rack.
                     this.tempValue = this.findItemSlot(this.clothesOwned, this.slotCursor, -2);
                     this.slotCursor = 0;
                     this.applyItemEffect(8 + this.stats[3], -1);
                     this.clothesOwned[this.stats[3]] = -2;
                     this.stats[3] = this.tempValue;
                     this.clothesOwned[this.stats[3]] = -1;
                     this.applyItemEffect(8 + this.stats[3], 1);
                  }

                  this.wardrobeMode = 2;
                  break;
               case 5:
                  if(this.buttonSelect == 0) {
                     this.tempValue = this.findItemSlot(this.shoesOwned, this.slotCursor, -2);
                     this.slotCursor = 0;
                     // Shoes can be none (-1), so effects are removed only from an existing pair.
                     if(this.stats[4] >= 0) {
                        this.applyItemEffect(15 + this.stats[4], -1);
                        this.shoesOwned[this.stats[4]] = -2;
                     }

                     this.stats[4] = this.tempValue;
                     this.shoesOwned[this.stats[4]] = -1;
                     this.applyItemEffect(15 + this.stats[4], 1);
                  }

                  this.wardrobeMode = 3;
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

      setDefaultFont(g);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(this.titleImage, 0, 0, TOP_LEFT_ANCHOR);
      g.drawImage(this.boardImage, -9, 18, TOP_LEFT_ANCHOR);
      this.drawShadowText(g, this.statNames[0], 10, 21, 16766569, 5779480, TOP_LEFT_ANCHOR);
      g.setClip(92, 18, 71, 27);
      g.drawImage(this.barImage, 56, 18, TOP_LEFT_ANCHOR);
      g.setClip(0, 0, screenWidth, screenHeight);
      // The header names the page: stats for modes 0 and 1, the clothes rack for 2 and 4, the shoe
      // rack for 3 and 5.
      switch(this.wardrobeMode) {
         case 0:
         case 1:
            this.drawShadowText(g, "\u6211\u7684\u72b6\u6001", 96, 23, 7880720, 16777215, TOP_LEFT_ANCHOR);
            break;
         case 2:
         case 4:
            this.drawShadowText(g, "\u6211\u7684\u8863\u67dc", 96, 23, 7880720, 16777215, TOP_LEFT_ANCHOR);
            break;
         case 3:
         case 5:
            this.drawShadowText(g, "\u6211\u7684\u978b\u67b6", 96, 23, 7880720, 16777215, TOP_LEFT_ANCHOR);
            break;
         default:
            break;
      }

      this.drawTileFrame(g, 0, 60, 5, 9, 1);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(13613404);
      g.fillArc(15, 176, 50, 20, 0, 360);
      this.drawPlayer(g, 11, 79, 0);
      int textX = 90;
      int textY = 70;
      switch(this.wardrobeMode) {
         case 0: {
            this.drawTileFrame(g, 80, 60, 6, 9, 2);
            g.setClip(0, 0, screenWidth, screenHeight);

            // Page 0 lists stats 6 to 12; 6 to 8 get bars further down, 9 to 12 show their
            // numbers.
            for(this.index = 6; this.index < 13; ++this.index) {
               if(this.index < 9) {
                  this.drawShadowText(g, this.statNames[this.index], textX, textY +
                     (this.index - 6) * 17, 12068920, 16777215, TOP_LEFT_ANCHOR);
               } else {
                  this.drawShadowText(g, this.statNames[this.index], textX, textY +
                     (this.index - 6) * 17, 12068920, 16777215, TOP_LEFT_ANCHOR);
                  this.drawShadowText(g, "" + this.stats[this.index], textX + 33,
                     textY + (this.index - 6) * 17 + 1, 12068920, 16777215, TOP_LEFT_ANCHOR);
               }
            }

            g.setClip(146, 178, 18, 23);
            g.drawImage(this.barImage, 128, 178, TOP_LEFT_ANCHOR);
            int barX = 121;
            int barY = 69;
            this.animFrame = (byte)((this.animFrame + 1) % 2);

            // Stats 6 to 8 are drawn as bars filled to the stat as a percentage, which
            // drawActivityResult keeps at 100 or less, using styles 2, 1 and 0 with a blinking
            // heart beside each.
            for(this.index = 0; this.index < 3; ++this.index) {
               this.drawStatBar(g, barX + 16, barY + 17 * this.index + 4, 32,
                             this.stats[6 + this.index], 2 - this.index);
               g.setClip(barX + 2, barY + 17 * this.index, 15, 14);
               g.drawImage(this.heartImage, barX + 2 - (2 - this.index) * 30 - 15 * this.animFrame,
                              barY + 17 * this.index, TOP_LEFT_ANCHOR);
            }
            break;
         }
         case 1:
            this.drawTileFrame(g, 80, 60, 6, 9, 2);
            g.setClip(0, 0, screenWidth, screenHeight);

            for(this.index = 13; this.index < 19; ++this.index) {
               this.drawShadowText(g, this.statNames[this.index], textX, textY +
                  (this.index - 13) * 17, 12068920, 16777215, TOP_LEFT_ANCHOR);
               // Stat 15 is shown divided by 200, so the starting 9200 reads 46.
               if(this.index == 15) {
                  this.drawShadowText(g, "" + this.stats[this.index] / 200, textX + 33,
                     textY + (this.index - 13) * 17 + 1, 12068920, 16777215, TOP_LEFT_ANCHOR);
               } else {
                  this.drawShadowText(g, "" + this.stats[this.index], textX + 33,
                     textY + (this.index - 13) * 17 + 1, 12068920, 16777215, TOP_LEFT_ANCHOR);
               }
            }

            g.setClip(92, 178, 18, 23);
            g.drawImage(this.barImage, 92, 178, TOP_LEFT_ANCHOR);
            break;
         case 2:
         case 4:
            this.drawTileFrame(g, 89, 60, 5, 5, 1);
            this.drawTileFrame(g, 89, 140, 5, 4, 1);
            g.setClip(0, 0, screenWidth, screenHeight);
            // A -1 for n 0 means no unworn clothes, so a fixed text replaces the rack.
            if(this.findItemSlot(this.clothesOwned, 0, -2) == -1) {
               this.drawWrappedText(g, "\u8863\u67dc\u91cc\u6ca1\u6709\u8863\u670d", 102, 69,
                                    0, 10, 3, 10320686, 16777215);
               break;
            }

            this.animFrame = (byte)((this.animFrame + 1) % 2);

            // Up to nine unworn items, three per row 21 px apart and rows 34 px apart: item 4 sits
            // at x 120, y 117. The loop stops at the first missing item.
            for(this.index = 0; this.index < 9; ++this.index) {
               this.tempValue = this.findItemSlot(this.clothesOwned, this.index, -2);
               if(this.tempValue < 0) {
                  break;
               }

               int slotX = 99 + this.index % 3 * 21;
               int slotY = 83 + this.index / 3 * 34;
               this.drawClothesIcon(g, this.tempValue, slotX, slotY);
               if(this.index == this.slotCursor) {
                  g.setClip(slotX + 1, slotY - 13, 15, 14);
                  g.drawImage(this.heartImage, slotX + 1 - 60 - 15 * this.animFrame,
                                 slotY - 13, TOP_LEFT_ANCHOR);
                  g.setClip(0, 0, screenWidth, screenHeight);
                  // The highlighted item's effect text comes from its item row, clothes number +
                  // 8.
                  this.drawWrappedText(g, this.itemNames[8 + this.tempValue][1], 104, 145,
                                      0, 10, 5, 10320686, 16777215);
               }
            }
            break;
         case 3:
         case 5:
            this.drawTileFrame(g, 89, 60, 5, 5, 1);
            this.drawTileFrame(g, 89, 140, 5, 4, 1);
            g.setClip(0, 0, screenWidth, screenHeight);
            if(this.findItemSlot(this.shoesOwned, 0, -2) == -1) {
               this.drawWrappedText(g, "\u978b\u67dc\u91cc\u6ca1\u6709\u978b\u5b50", 102, 69,
                                    0, 10, 3, 10320686, 16777215);
               break;
            }

            this.animFrame = (byte)((this.animFrame + 1) % 2);

            for(this.index = 0; this.index < 9; ++this.index) {
               this.tempValue = this.findItemSlot(this.shoesOwned, this.index, -2);
               if(this.tempValue < 0) {
                  break;
               }

               int slotX = 99 + this.index % 3 * 21;
               int slotY = 83 + this.index / 3 * 34;
               this.drawShoeIcon(g, this.tempValue, slotX, slotY);
               if(this.index == this.slotCursor) {
                  g.setClip(slotX + 2, slotY - 13, 15, 14);
                  g.drawImage(this.heartImage, slotX + 2 - 60 - 15 * this.animFrame,
                                 slotY - 13, TOP_LEFT_ANCHOR);
                  g.setClip(0, 0, screenWidth, screenHeight);
                  this.drawWrappedText(g, this.itemNames[15 + this.tempValue][1], 104, 145,
                                      0, 10, 5, 10320686, 16777215);
               }
            }
            break;
         default:
            break;
      }

      g.setClip(120, 3, 17, 18);
      g.drawImage(this.barUpDownImage, 103, 3, TOP_LEFT_ANCHOR);
      g.setClip(120, 39, 17, 18);
      g.drawImage(this.barUpDownImage, 120, 39, TOP_LEFT_ANCHOR);
      // In the yes/no modes the buttons are drawn and read from the key left in pendingKey.
      if(this.wardrobeMode > 3) {
         this.drawArrowButtons(g);
      }

      this.pendingKey = 8888;
   }

   /**
    * Draws a rounded bar whose fill covers percent of width - 4: width 75 at 80 percent fills 80 *
    * 71 / 100 = 56 px. style 0 to 2 picks a colour set; other values leave the colours at 0.
    */
   void drawStatBar(Graphics g, int x, int y, int width, int percent, int style) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(16777215);
      g.fillRoundRect(x, y, width, 7, 8, 8);
      int frameColor = 0;
      int fillColor = 0;
      int highlightColor = 0;
      switch(style) {
         case 0:
            frameColor = 2518196;
            fillColor = 5741020;
            highlightColor = 7982831;
            break;
         case 1:
            frameColor = 5646004;
            fillColor = 8673244;
            highlightColor = 11834101;
            break;
         case 2:
            frameColor = 10038016;
            fillColor = 14171136;
            highlightColor = 16164974;
            break;
         default:
            break;
      }

      g.setColor(frameColor);
      g.drawRoundRect(x + 1, y + 1, width - 3, 4, 4, 4);
      g.setColor(fillColor);
      g.fillRect(x + 2, y + 3, percent * (width - 4) / 100, 2);
      g.setColor(highlightColor);
      g.drawLine(x + 2, y + 2, x + 2 + percent * (width - 4) / 100 - 1, y + 2);
   }

   void drawPauseMenu(Graphics g) {
      // menuState 0 shows the menu over the map; selecting sets it to menuIndex + 1: 1 back to
      // play, 2 load, 3 help, 4 about, 5 title menu. Up and down wrap between 0 and 4.
      switch(this.menuState) {
         case 0:
            this.drawCityView(g, 2);
            g.setClip(0, 0, screenWidth, screenHeight);
            setDefaultFont(g);

         for(this.index = 0; this.index < 5; ++this.index) {
            g.drawImage(this.boardImage, 45, 18 + this.index * 29, TOP_LEFT_ANCHOR);
            if(this.index == this.menuIndex) {
               this.drawShadowText(g, this.pauseMenuItems[this.index], 54, 22 + this.index * 29,
                  16777215, 7884831, TOP_LEFT_ANCHOR);
            } else {
               this.drawShadowText(g, this.pauseMenuItems[this.index], 54, 22 + this.index * 29,
                  16765271, 7884831, TOP_LEFT_ANCHOR);
            }
         }

         switch(this.pendingKey) {
            case KEY_SOFT_RIGHT:
               this.menuIndex = 0;
               this.menuState = 0;
               this.subState = 0;
               this.pendingKey = 8888;
               break;
            case KEY_SOFT_LEFT:
            case KEY_NUM5:
               this.menuState = (byte)(this.menuIndex + 1);
               this.pendingKey = 8888;
               break;
            case KEY_DOWN:
               if(this.menuIndex < 4) {
                  ++this.menuIndex;
               } else {
                  this.menuIndex = 0;
               }

               this.pendingKey = 8888;
               break;
            case KEY_UP:
               if(this.menuIndex > 0) {
                  --this.menuIndex;
               } else {
                  this.menuIndex = 4;
               }

               this.pendingKey = 8888;
               break;
            default:
               break;
         }
         break;
         case 1:
            this.menuIndex = 0;
            this.menuState = 0;
            this.subState = 0;
            break;
         case 2:
            // loadGame returns nonzero after a load or an exception; after a load it has already
            // set the screen, so the cursor only resets.
            if(this.loadGame() != 0) {
               this.menuIndex = 0;
            }

            this.menuState = 0;
            break;
         case 3:
            if(this.drawTextPage(g, this.introText, 1) != 0) {
               this.menuState = 0;
            }
            break;
         case 4:
            if(this.drawTextPage(g, this.creditsText, 1) != 0) {
               this.menuState = 0;
            }
            break;
         case 5:
            // Returns to the title menu with both menu cursors reset.
            this.gameState = 1;
            this.subState = 0;
            this.menuIndex = 0;
            this.menuState = 0;
            break;
         default:
            break;
      }

      // Clears any key the chosen step left unread.
      this.pendingKey = 8888;
   }

   /**
    * Draws the animated location backdrop and, in mode 0, handles the map keys. Mode 0 is the
    * interactive map, 1 the backdrop with a board naming the location (activity list and
    * animation), 2 a plainer frame behind shops and the pause menu.
    */
   void drawCityView(Graphics g, int mode) {
      g.setClip(0, 0, screenWidth, screenHeight);
      // Keys are read only while no slide is running and in mode 0.
      if(this.scrollDirection == 0 && mode == 0) {
         switch(this.pendingKey) {
            case KEY_SOFT_RIGHT:
               this.buttonSelect = 0;
               this.subState = 6;
               break;
            case KEY_SOFT_LEFT:
               this.wardrobeMode = 0;
               this.subState = 7;
               break;
            case KEY_RIGHT:
               // Slides are allowed only within locations 1 to 5.
               if(this.stats[0] < 5) {
                  this.scrollDirection = -1;
               }
               break;
            case KEY_LEFT:
               if(this.stats[0] > 1) {
                  this.scrollDirection = 1;
               }
               break;
            // Opens the list at its top entry and starts its reveal from 0.
            case KEY_NUM5:
               this.subState = 5;
               this.stats[1] = 0;
               this.listReveal = 0;
               this.shopState = 0;
               break;
            default:
               break;
         }
      }

      // Other modes leave the key for the screen that called them.
      if(mode == 0) {
         this.pendingKey = 8888;
      }

      g.setColor(206, 233, 247);
      g.fillRect(0, this.index, screenWidth, screenHeight);

      // Sky gradient of 15 bands, 4 px each, from y 0 to y 60.
      for(this.index = 0; this.index < 15; ++this.index) {
         g.setColor(70 + 9 * this.index, 161 + 5 * this.index, 207 + 3 * this.index);
         g.fillRect(0, this.index * 4, screenWidth, 4);
      }

      // Positions are in tenths: cloud 1 moves 0.1 px per frame and cloud 2 0.2 px; past the right
      // edge each restarts just off the left.
      g.drawImage(this.cloudImage, this.cloudX / 10, 10, TOP_LEFT_ANCHOR);
      // The map shifts 100 px per location and 20 px per slide frame: moving right from location 2
      // draws it at -120, -140, -160 and -180, then location 3 at -200.
      g.drawImage(this.mapImage, this.scrollDirection * 20 - (this.stats[0] - 1) * 100, 14,
                     TOP_LEFT_ANCHOR);
      g.drawImage(this.cloudImage, this.cloud2X / 10, 50, TOP_LEFT_ANCHOR);
      ++this.cloudX;
      this.cloud2X += 2;
      if(this.cloudX > screenWidth * 10) {
         this.cloudX = (short)(-this.cloudImage.getWidth() * 10);
      }

      if(this.cloud2X > screenWidth * 10) {
         this.cloud2X = (short)(-this.cloudImage.getWidth() * 10);
      }

      // The car moves 2, 4 or 6 px a frame by carFrame; once at -25 or less it restarts at the
      // right edge with the next of three 25-pixel sprites.
      if(this.carX > -25) {
         this.carX -= (this.carFrame + 1) * 2;
      } else {
         this.carX = (short)screenWidth;
         this.carFrame = (byte)((this.carFrame + 1) % 3);
      }

      g.setClip(this.carX, 151, 25, 100);
      g.drawImage(this.carImage, this.carX - this.carFrame * 25, 151, TOP_LEFT_ANCHOR);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(155, 230, 30);
      g.fillRect(0, 174, screenWidth, screenHeight - 174);
      if(mode == 0 || mode == 1) {
         this.drawTileFrame(g, 0, 160, 11, 4, 2);
      }

      if(mode == 2) {
         this.drawTileFrame(g, 0, 160, 11, 4, 1);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      setDefaultFont(g);
      if(mode == 0) {
         this.drawShadowText(g, "\u4eca\u5929\u53bb\u54ea\u5462\uff1f", 66, 172, 12068920,
                             16777215, TOP_LEFT_ANCHOR);
      }

      if(mode == 0 || mode == 1) {
         // The date is a fixed start date plus stats[5] days. MONTH is 0-based, hence +1, and
         // DAY_OF_WEEK counts from 1 for Sunday.
         this.calendar.set(Calendar.YEAR, 2006);
         this.calendar.set(Calendar.MONTH, Calendar.JANUARY);
         this.calendar.set(Calendar.DAY_OF_MONTH, 1);
         long startTime = this.calendar.getTime().getTime();
         long elapsed = this.stats[5] * 86400000L;
         this.currentDate = new Date(startTime + elapsed);
         this.calendar.setTime(this.currentDate);
         this.drawShadowText(g,
                             (this.calendar.get(Calendar.MONTH) + 1) + "\u6708"
                                + this.calendar.get(Calendar.DAY_OF_MONTH) + "\u65e5\u661f\u671f"
                                + "\u65e5\u4e00\u4e8c\u4e09\u56db\u4e94\u516d".charAt(this.calendar.get(Calendar.DAY_OF_WEEK) - 1),
                                60, 194, 12068920, 16777215, TOP_LEFT_ANCHOR);
      }

      this.drawPlayer(g, 4, 174, 1);
      if(mode == 0) {
         g.setClip(34, 6, 18, 27);
         g.drawImage(this.barImage, 34, 6 - (this.scrollDirection > 0?23:0), TOP_LEFT_ANCHOR);
         g.setClip(52, 6, 71, 27);
         g.drawImage(this.barImage, 16, 6, TOP_LEFT_ANCHOR);
         g.setClip(124, 6, 18, 27);
         g.drawImage(this.barImage, 106, 6 - (this.scrollDirection < 0?23:0), TOP_LEFT_ANCHOR);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         // flagState is the ripple's x offset: 0 puts it on the left arrow (x 36) when sliding
         // left, 100 on the right arrow (x 136); tempValue holds the name colour.
         this.flagState = this.scrollDirection > 0?0:100;
         this.tempValue = 8073729;
      } else if(mode == 1) {
         g.setClip(0, 0, screenWidth, screenHeight);
         g.drawImage(this.boardImage, 45, 8, TOP_LEFT_ANCHOR);
         this.tempValue = 16765271;
      }

      // ripple effect while scrolling to another location
      switch(this.scrollDirection) {
         // The ring grows over the four slide frames; at step 4 tempValue becomes -1 and hides the
         // location name for that frame, and steps 1 and 2 change the name colour.
         case -4:
         case 4:
            this.tempValue = -1;
            g.setColor(11918575);
            g.drawArc(36 + this.flagState - 4, 7, 16, 16, 0, 360);
            g.setColor(9685733);
            g.drawArc(36 + this.flagState - 6, 5, 20, 20, 0, 360);
            break;
         case -3:
         case 3:
            g.drawArc(36 + this.flagState - 2, 9, 12, 12, 0, 360);
            g.setColor(11918575);
            g.drawArc(36 + this.flagState - 4, 7, 16, 16, 0, 360);
            break;
         case -2:
         case 2:
            this.tempValue = 15763504;
            g.drawArc(36 + this.flagState, 11, 8, 8, 0, 360);
            g.drawArc(36 + this.flagState - 2, 9, 12, 12, 0, 360);
            break;
         case -1:
         case 1:
            this.tempValue = 16777215;
            g.drawArc(36 + this.flagState, 11, 8, 8, 0, 360);
            break;
         default:
            break;
      }

      if(this.tempValue != -1 && mode != 2) {
         if(this.tempValue == 16765271) {
            this.drawShadowText(g, this.locationNames[this.stats[0] - 1], 56, 11, this.tempValue,
                                7884831, TOP_LEFT_ANCHOR);
         } else {
            this.drawShadowText(g, this.locationNames[this.stats[0] - 1], 56, 11, this.tempValue,
                                16777215, TOP_LEFT_ANCHOR);
         }
      }

      // Each slide frame also pushes clouds 3 px and the car 10 px the same way; past step 4 the
      // slide stops and stats[0] changes, after this frame was drawn.
      if(this.scrollDirection != 0) {
         if(this.scrollDirection > 0) {
            this.cloudX += 30;
            this.cloud2X += 30;
            this.carX += 10;
            ++this.scrollDirection;
            if(this.scrollDirection > 4) {
               this.scrollDirection = 0;
               --this.stats[0];
            }
         } else {
            this.cloudX -= 30;
            this.cloud2X -= 30;
            this.carX -= 10;
            --this.scrollDirection;
            if(this.scrollDirection < -4) {
               this.scrollDirection = 0;
               ++this.stats[0];
            }
         }
      }

   }

   /**
    * Shows the current location's list. While listReveal is 0 or more it adds one board per frame;
    * afterwards it handles up, down and the right soft key (in shopState 0) and draws the
    * highlighted entry's description and the day cost from its activity row.
    */
   void drawActivityList(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      if(this.listReveal >= 0) {
         g.drawImage(this.boardImage, 0, 30, TOP_LEFT_ANCHOR);
         this.drawShadowText(g, this.cityMenus[this.stats[0] - 1][0], 11, 33, 16777215, 7884831,
                             TOP_LEFT_ANCHOR);

         // Entry 0 is drawn highlighted, entries 1 to listReveal - 1 plain; with five entries the
         // reveal lasts five frames before listReveal becomes -1.
         for(this.index = 1; this.index < this.listReveal; ++this.index) {
            g.drawImage(this.boardImage, -8, 30 + this.index * 22, TOP_LEFT_ANCHOR);
            this.drawShadowText(g, this.cityMenus[this.stats[0] - 1][this.index], 3,
                                30 + this.index * 22 + 3, 16765271, 7884831, TOP_LEFT_ANCHOR);
         }

         ++this.listReveal;
         if(this.listReveal >= this.cityMenus[this.stats[0] - 1].length) {
            this.listReveal = -1;
         }
      } else {
         if(this.shopState == 0) {
            switch(this.pendingKey) {
               case KEY_SOFT_RIGHT:
                  this.subState = 0;
                  this.pendingKey = 8888;
                  break;
               case KEY_DOWN:
                  // Up and down stop at the ends without wrapping, and clear the not-enough-money
                  // notice.
                  if(this.stats[1] < this.cityMenus[this.stats[0] - 1].length - 1) {
                     ++this.stats[1];
                  }

                  this.pendingKey = 8888;
                  this.notEnoughFlag = 0;
                  break;
               case KEY_UP:
                  if(this.stats[1] > 0) {
                     --this.stats[1];
                  }

                  this.pendingKey = 8888;
                  this.notEnoughFlag = 0;
                  break;
               default:
                  break;
            }
         }

         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(14481151);
         g.fillRect(82, 32, 87, 117);
         g.setColor(20592);
         g.drawRoundRect(80, 30, 90, 120, 20, 20);
         g.setColor(7319537);
         g.drawRoundRect(81, 31, 88, 118, 20, 20);

         for(this.index = 0; this.index < this.cityMenus[this.stats[0] - 1].length; ++this.index) {
            if(this.stats[1] == this.index) {
               g.drawImage(this.boardImage, 0, 30 + this.index * 22, TOP_LEFT_ANCHOR);
               this.drawShadowText(g, this.cityMenus[this.stats[0] - 1][this.index], 11,
                                   30 + this.index * 22 + 3, 16777215, 7884831, TOP_LEFT_ANCHOR);
            } else {
               g.drawImage(this.boardImage, -8, 30 + this.index * 22, TOP_LEFT_ANCHOR);
               this.drawShadowText(g, this.cityMenus[this.stats[0] - 1][this.index], 3,
                                   30 + this.index * 22 + 3, 16765271, 7884831, TOP_LEFT_ANCHOR);
            }
         }

         setDefaultFont(g);
         this.drawWrappedText(g, this.cityDescriptions[this.stats[0] - 1][this.stats[1]], 87,
                              55, 0, 10, 5, 20592, 16777215);
         // The day cost comes from column 5 of the matching row; the leaving entry has no row, so
         // findActivityRow falls back to row 0.
         this.tempValue = this.activityTable[this.findActivityRow()][5];
         this.drawShadowText(g, "\u6d88\u8017" + this.tempValue + "\u5929", 93, 37, 16765271, 7884831,
            TOP_LEFT_ANCHOR);
      }

   }

   /**
    * Returns the first row whose column 0 is stats[0] - 1 and column 1 is stats[1]; with no match
    * it returns 0, so row 0 stands in. It overwrites this.index.
    */
   int findActivityRow() {
      for(this.index = 0; this.index < this.activityTable.length; ++this.index) {
         if(this.activityTable[this.index][0] == this.stats[0] - 1 && this.activityTable[this.index][1] ==
            this.stats[1]) {
            return this.index;
         }
      }

      return 0;
   }

   /**
    * Left selects button 0, right button 1. The two pictures are drawn at the same x under two
    * clip windows, 67 to 88 and 88 to 109, so the left half comes from one image and the right
    * half from the other; the selected side shows choicePressImage.
    */
   void drawArrowButtons(Graphics g) {
      switch(this.pendingKey) {
         case KEY_RIGHT:
            this.buttonSelect = 1;
            this.pendingKey = 8888;
            break;
         case KEY_LEFT:
            this.buttonSelect = 0;
            this.pendingKey = 8888;
            break;
         default:
            break;
      }

      g.setClip(67, 145, 21, 22);
      this.buttonImage = this.buttonSelect == 0?this.choicePressImage:this.choiceImage;
      g.drawImage(this.buttonImage, 67, 145, TOP_LEFT_ANCHOR);
      g.setClip(88, 145, 21, 22);
      this.buttonImage = this.buttonSelect == 0?this.choiceImage:this.choicePressImage;
      g.drawImage(this.buttonImage, 67, 145, TOP_LEFT_ANCHOR);
   }

   /**
    * Starts the 36-frame animation for the row matching stats[0] and stats[1]; callers must set
    * those and any column overrides first, because drawActivityResult copies the row on its first
    * frame.
    */
   void beginActivity() 
   {
      this.subState = 8;
      this.heartIndex = 0;
      this.turnCount = 0;
      this.lastEffectIndex = -1;
   }

   /**
    * Plays an activity over 36 frames: frame 0 copies the row, frame 1 may fire an event, later
    * frames show and apply stat changes four frames each, and frame 36 ends the day.
    */
   void drawActivityResult(Graphics g) {
      this.tempScore = this.findActivityRow();
      // The row is copied once, so later frames read fixed values.
      if (this.turnCount == 0)
      {
         for (int i = 0; i < this.activeRow.length; i++)
            this.activeRow[i] = this.activityTable[this.tempScore][i];
      }

      if(this.turnCount == 1) {
         // events that always fire when their conditions hold are checked first
         this.tempIndex = 0;
         
         // Events whose probability is above 1000 fire whenever their conditions hold, and
         // they are checked before any random event. Events that match the activity row (or have
         // type -1) but sit at or below 1000 are only counted here, for the random draw below.
         for (this.index = 0; this.index < this.events.length; this.index++)
         {
            // Events typed -1 apply to every activity; other types match the activity row of the
            // same number.
            if (this.events[this.index].type != -1
               && this.events[this.index].type != this.tempScore)
               continue;
           
            if(this.events[this.index].probability > 1000)
            {
               this.tempValue = this.events[this.index].checkConditions(this);
               if (this.tempValue >= 0)
               {
                  // A non-negative result from checkConditions is turned by findIndexById into an
                  // index into events. Raising turnCount to 2 here skips the random draw below.
                  this.tempValue = EventTrigger.findIndexById(this.tempValue, this);
                  this.events[this.tempValue].tick(this, g);
                  this.eventIndex = (byte)this.tempValue;
                  ++this.turnCount;
                  break;
               }
            } else {
               ++this.tempIndex;
            }
         }
      }

      if(this.turnCount == 1 && this.tempIndex > 0) {
         // pick one of the random events and roll its probability
         this.randomRoll = Math.abs(this.random.nextInt());
         System.out.println("p1:" + this.tempIndex + " t1:" + this.randomRoll);
         // With 3 random candidates and a roll of 14, 14 % 3 = 2 selects the third. Each candidate
         // passed lowers tempIndex, so only the selected one gets its probability roll and
         // condition check; if either fails, no event fires for this activity.
         this.tempIndex = this.randomRoll % this.tempIndex;
         System.out.println("p:" + this.tempIndex);

         for (int i = 0; i < this.events.length; i++)
         {
            if ((this.events[i].type == -1 || this.events[i].type == this.tempScore)
               && this.events[i].probability <= 1000)
            {
               if (this.tempIndex == 0 && this.rollChance(this.events[i].probability))
               {
                  this.tempValue = this.events[i].checkConditions(this);
                  if (this.tempValue >= 0)
                  {
                     this.tempValue = EventTrigger.findIndexById(this.tempValue, this);
                     this.events[this.tempValue].tick(this, g);
                     this.eventIndex = (byte)this.tempValue;
                     ++this.turnCount;
                     break;
                  }
               }

               this.tempIndex--;
               if (this.tempIndex < 0)
                  break;
            }
         }
      }

      this.drawCityView(g, 1);
      // The heart steps around the ring of 12 points once per frame.
      this.heartIndex = (short)(this.turnCount % 12);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(this.roundImage, screenWidth / 2, 89, Graphics.VCENTER | Graphics.HCENTER);
      g.setClip(this.heartPositions[this.heartIndex][0], this.heartPositions[this.heartIndex][1], 
         15, 14);
      g.drawImage(this.heartImage, this.heartPositions[this.heartIndex][0],
         this.heartPositions[this.heartIndex][1], TOP_LEFT_ANCHOR);
      // A costume of -1 draws the player figure instead of an animation.
      this.tempValue = this.activeRow[2];
      if(this.tempValue >= 0) {
         // Sheets wider than 90 px hold four frames, others two: a 120-pixel sheet has 30-pixel
         // frames, and turnCount 5 shows frame 5 % 8 / 2 = 2, offset 60 px. Frames change every
         // two turns.
         this.tempScore = this.costumeImages[this.tempValue].getWidth() > 90?
            this.costumeImages[this.tempValue].getWidth() / 4: this.costumeImages[this.tempValue]
            .getWidth() / 2;
         this.randomRoll = this.costumeImages[this.tempValue].getHeight();
         g.setClip(screenWidth / 2 - this.tempScore / 2, 89 - this.randomRoll / 2, this.tempScore,
            this.randomRoll);
         g.drawImage(this.costumeImages[this.tempValue], screenWidth / 2 - this.tempScore / 2 -
            (this.costumeImages[this.tempValue].getWidth() > 90?this.turnCount % 8 / 2: this.turnCount %
            4 / 2) * this.tempScore, 89 - this.randomRoll / 2, TOP_LEFT_ANCHOR);
      }

      if(this.tempValue == -1) {
         this.drawPlayer(g, screenWidth / 2 - 29, 79, 1);
      }

      if(this.turnCount > 0) {
         this.subIndex = 0;
         this.tempIndex = -1;

         // Picks the (turnCount / 4)-th non-zero column among 6 to 18: turns 4 to 7 show the
         // first, 8 to 11 the second. With fewer changes the last one found repeats, and
         // lastEffectIndex keeps it from showing twice.
         for(this.index = 6; this.index < 19 && this.subIndex < this.turnCount >> 2; ++this.index) {
            if(this.activeRow[this.index] != 0) {
               ++this.subIndex;
               this.tempIndex = this.index;
            }
         }

         if(this.tempIndex >= 0 && this.lastEffectIndex != this.tempIndex) {
            // Within a group of four frames: frame 0 computes the change, 1 and 2 reuse lastDelta,
            // and 3 adds it to the stat after recording lastEffectIndex.
            if(this.turnCount % 4 == 3) {
               this.lastEffectIndex = (byte)this.tempIndex;
            }

            if(this.turnCount % 4 == 0) {
               this.tempValue = this.findActivityRow();
               this.index = this.activeRow[this.tempIndex];
               // Money (column 9) gets a bonus for rows 0 to 2, and rows 12 to 14 add to their
               // talent column: row 0 with stats[13] at 30 earns 20 + 7 = 27 before mood scaling.
               if(this.tempValue == 0 && this.tempIndex == 9) {
                  this.index += this.stats[13] / 4;
               }

               if(this.tempValue == 1 && this.tempIndex == 9) {
                  this.index += this.stats[11] / 7;
               }

               if(this.tempValue == 2 && this.tempIndex == 9) {
                  this.index += this.stats[12] / 60 + this.stats[16] / 20 + this.stats[17] / 20 +
                     this.stats[18] / 20;
               }

               if(this.tempValue == 12 && this.tempIndex == 16) {
                  this.index += this.stats[10] / 20 + this.stats[14] / 6;
               }

               if(this.tempValue == 13 && this.tempIndex == 17) {
                  this.index += this.stats[10] / 20 + this.stats[11] / 8;
               }

               if(this.tempValue == 14 && this.tempIndex == 18) {
                  this.index += this.stats[10] / 20 + this.stats[13] / 6;
               }

               if(this.tempIndex != 6 && this.tempIndex != 15 && this.tempIndex != 8 &&
                  this.tempIndex != 7) {
                  // mood scales the gain
                  this.flagState = this.index * (this.stats[6] - 60) / 5 / 10;
                  // For a gain of 20 at mood 90, flagState is 20 * 30 / 5 / 10 = 12 and 0 to 12 is
                  // added; at mood 40 it is -8 and 0 to 8 is taken, leaving at least 1. At mood 60
                  // the gain stays as it is, and losses are not scaled.
                  if(this.index > 0) {
                     if(this.flagState > 0) {
                        this.index += Math.abs(this.random.nextInt()) % (this.flagState + 1);
                     }

                     if(this.flagState < 0) {
                        this.index -= Math.abs(this.random.nextInt()) % (-this.flagState + 1);
                        if(this.index <= 0) {
                           this.index = 1;
                        }
                     }
                  }
               }

               // Stat 7 changes shrink outside the 8000 to 11000 band of stat 15: 12000 takes
               // (12000 - 11000) / 200 = 5 off, and 7000 takes (8000 - 7000) / 200 = 5 off.
               if(this.tempIndex == 7) {
                  if(this.stats[15] - 11000 > 0) {
                     this.index -= (this.stats[15] - 11000) / 200;
                  }

                  if(this.stats[15] < 8000) {
                     this.index -= (8000 - this.stats[15]) / 200;
                  }
               }

               // No stat goes below 0, and stats 6 to 8 stop at 100: stat 6 at 95 with +12 gets
               // +5.
               if(this.stats[this.tempIndex] + this.index < 0) {
                  this.index = -this.stats[this.tempIndex];
               }

               switch(this.tempIndex) {
                  case 6:
                  case 7:
                  case 8:
                     if(this.stats[this.tempIndex] + this.index > 100) {
                        this.index = 100 - this.stats[this.tempIndex];
                     }
                     break;
                  default:
                     break;
               }

               System.out.println("i:" + this.index);
               this.lastDelta = this.index;
            } else {
               this.index = this.lastDelta;
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            String label;
            // The label colour fades over the four frames, blue for gains and red for losses; on
            // frame 0 a loss keeps the colour last set.
            if (this.turnCount % 4 == 0)
            {
               if (this.index > 0) 
                  g.setColor(38, 108, 180);
            }
            else if (this.turnCount % 4 == 1)
            {
               if (this.index > 0)
                  g.setColor(38, 108, 180);
               else 
                  g.setColor(186, 44, 81);
            } 
            else if (this.turnCount % 4 == 2)
            {
               if (this.index > 0)
                  g.setColor(87, 153, 220);
               else 
                  g.setColor(186, 44, 81);
            } 
            else if (this.turnCount % 4 == 3) 
            {
               if(this.index > 0)
                  g.setColor(120, 183, 237);
               else
                  g.setColor(243, 140, 167);
               
               // The change lands once per group, on frame 3.
               stats[this.tempIndex] += this.index;
            }

            if(this.index > 0) {
               label = this.statNames[this.tempIndex] + " +" + this.index;
            } else {
               label = this.statNames[this.tempIndex] + " " + this.index;
            }

            // A zero change shows no label.
            if(this.index == 0) {
               label = "";
            }

            // Weight deltas are shown in display units. A change smaller than 200 is shown in
            // hundredths, so 100 becomes "+0.50" and 10 "+0.05".
            if(this.tempIndex == 15) {
               // Losses follow the same rule: -30 shows -0.15 and -400 shows -2.
               if (this.index > 0)
               {
                  if (this.index / 200 == 0)
                     label = this.statNames[tempIndex] + " +0." + (this.index < 20 ? "0" : "") +
                        this.index / 2;
                  else
                     label = this.statNames[tempIndex] + " +" + this.index / 200;
               }
               else if (this.index / 200 == 0)
                  label = this.statNames[tempIndex] + " -0." + (this.index > -20 ? "0" : "") +
                     Math.abs(this.index / 2);
               else
                  label = this.statNames[tempIndex] + " " + this.index / 200;
            }

            setDefaultFont(g);
            // The label rises 5 px per frame within its group.
            g.drawString(label, 65, 67 - this.turnCount % 4 * 5, TOP_LEFT_ANCHOR);
         }
      }

      // turnCount waits while an event runs, so the animation resumes where it stopped.
      if(this.turnCount < 36 && !this.eventActive) {
         ++this.turnCount;
      }

      if(this.turnCount >= 36) {
         // Columns 19 to 24 are added in one step at the end.
         for(this.index = 19; this.index < this.stats.length; ++this.index) {
            if(this.activeRow[this.index] != 0) {
               this.stats[this.index] += this.activeRow[this.index];
            }
         }

         // Days advance only here, when the animation has finished.
         this.stats[5] += this.activeRow[5];

         // Row 4 puts the bought hairstyle into stats[2]; row 18 saves, after the days are added
         // and before the location resets.
         switch(this.findActivityRow()) {
            case 4:
               this.stats[2] = this.pendingItem;
               break;
            case 18:
               this.saveGame();
               break;
            default:
               break;
         }

         // The player returns to location 5 and the status screen.
         this.stats[0] = 5;
         this.subState = 7;
         // Once the days reach CONTEST_DAYS the contest starts at phase 0; otherwise a message
         // shows the days left.
         if(CONTEST_DAYS - this.stats[5] <= 0) {
            this.phase = 0;
            this.scoreCounter = 0;
            this.subState = 10;
         } else {
            this.showMessage("\u65b0\u7684\u4e00\u5929\uff01\n\u8ddd\u79bb\u95ea\u4eae\u5973\u4e3b\u64ad\u6bd4\u8d5b\u8fd8\u6709" +
               (CONTEST_DAYS - this.stats[5]) + "\u5929", -1);
         }

         this.pendingKey = 8888;
      }
   }

   /**
    * Draws a 16x16 rack icon: a crop of the worn-clothes sheets (43-pixel frames in cloth0 for
    * numbers 0 to 3, 56-pixel frames in cloth1 from 4) under the clothesImage overlay.
    */
   void drawClothesIcon(Graphics g, int id, int x, int y) 
   {
      g.setClip(x, y, 16, 16);
      
      if(id <= 3)
         g.drawImage(this.cloth0Image, x - 13 - id * 43, y - 4, TOP_LEFT_ANCHOR);
      else
         g.drawImage(this.cloth1Image, x - 19 - (id - 4) * 56, y - 3, TOP_LEFT_ANCHOR);
      
      g.drawImage(this.clothesImage, x, y, TOP_LEFT_ANCHOR);
   }

   /**
    * A 19x11 crop; numbers 0 to 2 come from shoes0, 3 and up from shoes1, whose row sits 20 px
    * lower.
    */
   void drawShoeIcon(Graphics g, int id, int x, int y) {
      g.setClip(x, y, 19, 11);
      if (id < 3)
         g.drawImage(this.shoes0Image, x - 19 * id, y, TOP_LEFT_ANCHOR);
      else
         g.drawImage(this.shoes1Image, x - 19 * (id - 3), y - 20, TOP_LEFT_ANCHOR);
   }

   // Returns the array index of the n-th entry equal to state, or -1
   byte findItemSlot(byte[] items, int n, int state) {
      // With clothesOwned [-1, 1, 1, 1, 0, 0, 0], n 1 and state 1 return 2. Overwrites subIndex
      // and tempIndex.
      for(this.subIndex = -1, this.tempIndex = 0; this.tempIndex < items.length; ++this.tempIndex) {
         if(items[this.tempIndex] == state) {
            ++this.subIndex;
            if(n == this.subIndex) {
               return (byte)this.tempIndex;
            }
         }
      }

      return -1;
   }

   void drawClothesShop(Graphics g) {
      // Right soft key backs out of yes/no to browsing, otherwise returns to the activity list.
      switch(this.pendingKey) {
         case KEY_SOFT_RIGHT:
            if(this.shopState == 2) {
               this.shopState = 1;
               break;
            }

            this.shopState = 0;
            this.subState = 5;
            this.shopCursor = 0;
            break;
         case KEY_DOWN:
            this.shopState = 1;
            // Down moves only while another item is on sale below the cursor.
            if(this.findItemSlot(this.clothesOwned, this.shopCursor + 1, 1) >= 0) {
               ++this.shopCursor;
            }
            break;
         case KEY_UP:
            this.shopState = 1;
            if(this.shopCursor - 1 >= 0) {
               --this.shopCursor;
            }
            break;
         case KEY_NUM5:
            // The first select opens yes/no, and only when something is on sale.
            if(this.shopState != 2) {
               if(this.findItemSlot(this.clothesOwned, 0, 1) < 0) {
                  break;
               }

               this.buttonSelect = 0;
               this.shopState = 2;
               break;
            }

            if(this.buttonSelect == 0) {
               this.tempValue = this.findItemSlot(this.clothesOwned, this.shopCursor, 1);
               // A price above the money shows the not-enough-money text instead of buying.
               if(this.itemData[this.tempValue + 8][0] > this.stats[9]) {
                  this.shopState = 4;
                  break;
               }

               // Bought clothes go to the wardrobe as owned but not worn; their effects start when
               // worn there. The price is written as a negative money change into this shop's own
               // activity row, so the visit animation deducts it like other changes.
               this.clothesOwned[this.tempValue] = -2;
               this.activityTable[this.findActivityRow()][9] =
                  (short)(-this.itemData[this.tempValue + 8][0]);
               this.shopCursor = 0;
               this.beginActivity();
               break;
            }

            this.shopState = 1;
            break;
         default:
            break;
      }

      this.drawCityView(g, 2);
      this.drawTileFrame(g, 7, 14, 10, 9, 1);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(this.boardImage, 45, 8, TOP_LEFT_ANCHOR);
      this.drawShadowText(g, this.locationNames[this.stats[0] - 1], 56, 11, 16765271,
                          7884831, TOP_LEFT_ANCHOR);

      // Up to four items on sale, 25 px apart.
      for(this.index = 0; this.index < 4; ++this.index) {
         this.tempValue = this.findItemSlot(this.clothesOwned, this.index, 1);
         if(this.tempValue >= 0) {
            this.drawClothesIcon(g, this.tempValue, 28, 35 + this.index * 25 + 3);
            g.setClip(0, 0, screenWidth, screenHeight);
            if(this.index == this.shopCursor) {
               this.drawShadowText(g, this.itemData[8 + this.tempValue][0] + "\u5143", 49,
                  35 + this.index * 25 + 3, 15563566, 16777215, TOP_LEFT_ANCHOR);
               if(this.shopState == 4) {
                  this.drawTextDialog(g, this.notEnoughMoneyText, 63, 166, 0, 2, 6);
               } else {
                  this.drawTextDialog(g, this.itemNames[8 + this.tempValue][1] + this.priceSuffix,
                                      63, 166, 0, 2, 7);
               }
            } else {
               this.drawShadowText(g, this.itemData[8 + this.tempValue][0] + "\u5143", 49,
                  35 + this.index * 25 + 3, 10320686, 16777215, TOP_LEFT_ANCHOR);
            }
         }
      }

      this.drawShadowText(g, "\u91d1\u94b1  " + this.stats[9], 25, 133, 10320686, 16777215,
                          TOP_LEFT_ANCHOR);
      // With nothing on sale a fixed text covers the list.
      if(this.findItemSlot(this.clothesOwned, 0, 1) < 0) {
         this.drawWrappedText(g, this.soldOutText, 25, 40, 0, 5, 6, 15563566, 16777215);
      }

      g.setClip(130, 102, 44, 60);
      g.drawImage(this.npcImage, 86, 102, TOP_LEFT_ANCHOR);
      if(this.shopState == 2) {
         this.drawArrowButtons(g);
      }

      this.pendingKey = 8888;
   }

   /**
    * Same flow as drawClothesShop, using shoesOwned and item rows 15 onward.
    */
   void drawShoeShop(Graphics g) {
      switch(this.pendingKey) {
         case KEY_SOFT_RIGHT:
            if(this.shopState == 2) {
               this.shopState = 1;
               break;
            }

            this.shopState = 0;
            this.subState = 5;
            this.shopCursor = 0;
            break;
         case KEY_DOWN:
            this.shopState = 1;
            if(this.findItemSlot(this.shoesOwned, this.shopCursor + 1, 1) >= 0) {
               ++this.shopCursor;
            }
            break;
         case KEY_UP:
            this.shopState = 1;
            if(this.shopCursor - 1 >= 0) {
               --this.shopCursor;
            }
            break;
         case KEY_NUM5:
            if(this.shopState != 2) {
               if(this.findItemSlot(this.shoesOwned, 0, 1) < 0) {
                  break;
               }

               this.buttonSelect = 0;
               this.shopState = 2;
               break;
            }

            if(this.buttonSelect == 0) {
               this.tempValue = this.findItemSlot(this.shoesOwned, this.shopCursor, 1);
               if(this.itemData[this.tempValue + 15][0] > this.stats[9]) {
                  this.shopState = 4;
                  break;
               }

               // Bought shoes wait in the wardrobe as -2; the price goes into this shop's activity
               // row before the visit starts.
               this.shoesOwned[this.tempValue] = -2;
               this.activityTable[this.findActivityRow()][9] =
                  (short)(-this.itemData[this.tempValue + 15][0]);
               this.shopCursor = 0;
               this.beginActivity();
               break;
            }

            this.shopState = 1;
            break;
         default:
            break;
      }

      this.drawCityView(g, 2);
      this.drawTileFrame(g, 7, 14, 10, 9, 1);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(this.boardImage, 45, 8, TOP_LEFT_ANCHOR);
      this.drawShadowText(g, this.locationNames[this.stats[0] - 1], 56, 11, 16765271,
                          7884831, TOP_LEFT_ANCHOR);

      for(this.index = 0; this.index < 4; ++this.index) {
         this.tempValue = this.findItemSlot(this.shoesOwned, this.index, 1);
         if(this.tempValue >= 0) {
            this.drawShoeIcon(g, this.tempValue, 26, 38 + this.index * 25 + 3);
            g.setClip(0, 0, screenWidth, screenHeight);
            if(this.index == this.shopCursor) {
               this.drawShadowText(g, this.itemData[15 + this.tempValue][0] + "\u5143", 49,
                  35 + this.index * 25 + 3, 15563566, 16777215, TOP_LEFT_ANCHOR);
               if(this.shopState == 4) {
                  this.drawTextDialog(g, this.notEnoughMoneyText, 63, 166, 0, 2, 6);
               } else {
                  this.drawTextDialog(g, this.itemNames[15 + this.tempValue][1] +
                                      this.priceSuffix, 63, 166, 0, 2, 7);
               }
            } else {
               this.drawShadowText(g, this.itemData[15 + this.tempValue][0] + "\u5143", 49,
                  35 + this.index * 25 + 3, 10320686, 16777215, TOP_LEFT_ANCHOR);
            }
         }
      }

      this.drawShadowText(g, "\u91d1\u94b1  " + this.stats[9], 25, 133, 10320686, 16777215,
                          TOP_LEFT_ANCHOR);
      if(this.findItemSlot(this.shoesOwned, 0, 1) < 0) {
         this.drawWrappedText(g, this.soldOutText, 25, 40, 0, 5, 6, 15563566, 16777215);
      }

      g.setClip(130, 102, 44, 60);
      g.drawImage(this.npcImage, 86, 102, TOP_LEFT_ANCHOR);
      if(this.shopState == 2) {
         this.drawArrowButtons(g);
      }

      this.pendingKey = 8888;
   }

   /**
    * Same flow as the other shops but paged: four rows on screen, with shopPageOffset counting the
    * rows hidden above.
    */
   void drawHairShop(Graphics g) {
      switch(this.pendingKey) {
         case KEY_SOFT_RIGHT:
            if(this.shopState == 2) {
               this.shopState = 1;
               break;
            }

            this.shopState = 0;
            this.subState = 5;
            this.shopCursor = 0;
            this.shopPageOffset = 0;
            break;
         case KEY_DOWN:
            this.shopState = 1;
            // With five styles on sale and the cursor on row 3, down finds offset + cursor + 1 =
            // 4, the cursor becomes 4, and paging turns that into offset 1, cursor 3.
            if(this.findItemSlot(this.hairOwned, this.shopPageOffset + this.shopCursor + 1, 1) >=
               0) {
               ++this.shopCursor;
            }

            if(this.shopCursor > 3) {
               ++this.shopPageOffset;
               this.shopCursor = 3;
            }
            break;
         case KEY_UP:
            this.shopState = 1;
            // Up pages back the same way once the cursor passes row 0.
            if(this.shopCursor - 1 + this.shopPageOffset >= 0) {
               --this.shopCursor;
            }

            if(this.shopCursor < 0) {
               --this.shopPageOffset;
               this.shopCursor = 0;
            }
            break;
         case KEY_NUM5:
            if(this.shopState != 2) {
               if(this.findItemSlot(this.hairOwned, 0, 1) < 0) {
                  break;
               }

               this.buttonSelect = 0;
               this.shopState = 2;
               break;
            }

            if(this.buttonSelect == 0) {
               this.tempValue = this.findItemSlot(this.hairOwned, this.shopCursor + this.shopPageOffset, 1);
               if(this.itemData[this.tempValue][0] > this.stats[9]) {
                  this.shopState = 4;
                  break;
               }

               this.pendingItem = (byte)this.tempValue;
               this.activityTable[this.findActivityRow()][9] =
                  (short)(-this.itemData[this.tempValue][0]);
               this.shopCursor = 0;
               this.shopPageOffset = 0;
               // Unlike clothes, a hairstyle changes at once: the old style loses its effects and
               // returns to sale as 1, the new one adds its effects and is marked worn. stats[2]
               // is 8 during the visit, and the end of row 4 sets it to pendingItem.
               this.applyItemEffect(this.stats[2], -1);
               this.hairOwned[this.stats[2]] = 1;
               this.applyItemEffect(this.pendingItem, 1);
               this.hairOwned[this.pendingItem] = -1;
               this.stats[2] = 8;
               this.beginActivity();
               break;
            }

            this.shopState = 1;
            break;
         default:
            break;
      }

      this.drawCityView(g, 2);
      this.drawTileFrame(g, 7, 14, 10, 9, 1);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(this.boardImage, 45, 8, TOP_LEFT_ANCHOR);
      this.drawShadowText(g, this.locationNames[this.stats[0] - 1], 56, 11, 16765271,
                          7884831, TOP_LEFT_ANCHOR);

      for(this.index = 0; this.index < 4; ++this.index) {
         this.tempValue = this.findItemSlot(this.hairOwned, this.index + this.shopPageOffset, 1);
         if(this.tempValue >= 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            if(this.index == this.shopCursor) {
               this.drawShadowText(g, this.itemNames[this.tempValue][0] + " " +
                  this.itemData[this.tempValue][0] + "\u5143", 20, 35 + this.index * 25 + 3,
                  15563566, 16777215, TOP_LEFT_ANCHOR);
               if(this.shopState == 4) {
                  this.drawTextDialog(g, this.notEnoughMoneyText, 66, 168, 0, 2, 6);
               } else if(this.tempValue != 1) {
                  this.drawTextDialog(g, this.itemNames[this.tempValue][1] + this.priceSuffix,
                                      63, 166, 0, 2, 7);
               } else {
                  this.drawTextDialog(g, "\u8981\u6062\u590d\u539f\u6765\u7684\u53d1\u578b\u5417?", 63,
                                      166, 0, 2, 8);
               }
            } else {
               this.drawShadowText(g, this.itemNames[this.tempValue][0] + " " +
                  this.itemData[this.tempValue][0] + "\u5143", 20, 35 + this.index * 25 + 3,
                  10320686, 16777215, TOP_LEFT_ANCHOR);
            }
         }
      }

      this.drawShadowText(g, "\u91d1\u94b1  " + this.stats[9], 25, 133, 10320686, 16777215,
                          TOP_LEFT_ANCHOR);
      if(this.findItemSlot(this.hairOwned, 0, 1) < 0) {
         this.drawWrappedText(g, this.soldOutText, 25, 40, 0, 5, 6, 15563566, 16777215);
      }

      // Arrows show when rows are hidden above or below the four visible ones.
      if(this.shopPageOffset > 0) {
         g.setClip(1, 39, 17, 18);
         g.drawImage(this.barUpDownImage, -16, 39, TOP_LEFT_ANCHOR);
      }

      if(this.findItemSlot(this.hairOwned, this.shopPageOffset + 4, 1) >= 0) {
         g.setClip(1, 118, 17, 18);
         g.drawImage(this.barUpDownImage, 1, 118, TOP_LEFT_ANCHOR);
      }

      g.setClip(130, 102, 44, 60);
      g.drawImage(this.npcImage, 86, 102, TOP_LEFT_ANCHOR);
      if(this.shopState == 2) {
         this.drawArrowButtons(g);
      }

      this.pendingKey = 8888;
   }

   /**
    * Three fixed offers from item rows 21 to 23; there is no stock state.
    */
   void drawAdShop(Graphics g) {
      switch(this.pendingKey) {
         case KEY_SOFT_RIGHT:
            if(this.shopState == 2) {
               this.shopState = 1;
               break;
            }

            this.shopState = 0;
            this.subState = 5;
            this.shopCursor = 0;
            break;
         case KEY_DOWN:
            this.shopState = 1;
            if(this.shopCursor < 2) {
               ++this.shopCursor;
            }
            break;
         case KEY_UP:
            this.shopState = 1;
            if(this.shopCursor - 1 >= 0) {
               --this.shopCursor;
            }
            break;
         case KEY_NUM5:
            if(this.shopState != 2) {
               this.buttonSelect = 0;
               this.shopState = 2;
               break;
            }

            if(this.buttonSelect == 0) {
               if(this.itemData[this.shopCursor + 21][0] > this.stats[9]) {
                  this.shopState = 4;
                  break;
               }

               // The visit's row gets the price as money lost and 200, 400 or 600 popularity for
               // cursor 0, 1 or 2, before the visit starts.
               this.activityTable[this.findActivityRow()][9] =
                  (short)(-this.itemData[this.shopCursor + 21][0]);
               this.activityTable[this.findActivityRow()][12] =
                  (short)((this.shopCursor + 1) * 200);
               this.shopCursor = 0;
               this.beginActivity();
               break;
            }

            this.shopState = 1;
            break;
         default:
            break;
      }

      this.drawCityView(g, 2);
      this.drawTileFrame(g, 7, 14, 10, 9, 1);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(this.boardImage, 45, 8, TOP_LEFT_ANCHOR);
      this.drawShadowText(g, this.locationNames[this.stats[0] - 1], 56, 11, 16765271,
                          7884831, TOP_LEFT_ANCHOR);

      for(this.index = 0; this.index < 3; ++this.index) {
         this.tempValue = this.index + 21;
         if(this.tempValue >= 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            if(this.index == this.shopCursor) {
               this.drawShadowText(g, this.itemNames[this.tempValue][0] + " " +
                  this.itemData[this.tempValue][0] + "\u5143", 20, 35 + this.index * 25 + 3,
                  15563566, 16777215, TOP_LEFT_ANCHOR);
               if(this.shopState == 4) {
                  this.drawTextDialog(g, this.notEnoughMoneyText, 63, 166, 0, 2, 6);
               } else {
                  this.drawTextDialog(g, this.itemNames[this.tempValue][1] + this.priceSuffix,
                                      63, 166, 0, 2, 7);
               }
            } else {
               this.drawShadowText(g, this.itemNames[this.tempValue][0] + " " +
                  this.itemData[this.tempValue][0] + "\u5143", 20, 35 + this.index * 25 + 3,
                  10320686, 16777215, TOP_LEFT_ANCHOR);
            }
         }
      }

      this.drawShadowText(g, "\u91d1\u94b1  " + this.stats[9], 25, 133, 10320686, 16777215,
                          TOP_LEFT_ANCHOR);
      g.setClip(130, 102, 44, 60);
      g.drawImage(this.npcImage, 86, 102, TOP_LEFT_ANCHOR);
      if(this.shopState == 2) {
         this.drawArrowButtons(g);
      }

      this.pendingKey = 8888;
   }

   // Sub state of the shop screen reached from the current activity, 0 if none
   byte getShopSubState() {
      // Location index 1 entry 2 gives 1 (clothes), entry 0 gives 2 (hair), entry 3 gives 3
      // (shoes); location index 2 entry 0 gives 4 (adverts). These are subState values in
      // drawGameScreen.
      if(this.stats[0] - 1 == 1 && this.stats[1] == 2) {
         return 1;
      }
      if(this.stats[0] - 1 == 1 && this.stats[1] == 0) {
         return 2;
      }
      if(this.stats[0] - 1 == 1 && this.stats[1] == 3) {
         return 3;
      }
      if(this.stats[0] - 1 == 2 && this.stats[1] == 0) {
         return 4;
      }
      return 0;
   }

   /**
    * Combines backdrop, list and a yes/no step: a non-shop entry asks for confirmation when money
    * allows, a shop entry switches subState to that shop, and the last entry returns to the map.
    */
   void drawActivityMenu(Graphics g) {
      this.drawCityView(g, 1);
      this.drawActivityList(g);
      if(this.notEnoughFlag == 1) {
         this.drawTextDialog(g, "\u62b1\u6b49\uff0c\u60a8\u7684\u94b1\u4e0d\u591f", 66, 168, 0, 2, 8);
      }

      if(this.shopState == 2) {
         this.drawArrowButtons(g);
      }

      switch(this.pendingKey) {
         case KEY_SOFT_RIGHT:
            switch(this.shopState) {
               case 1:
                  this.shopState = 0;
                  break;
               case 2:
                  if(this.getShopSubState() == 0) {
                     this.shopState = 0;
                     break;
                  }

                  this.shopState = 1;
                  break;
               default:
                  break;
            }

            this.notEnoughFlag = 0;
            break;
         case KEY_NUM5:
            switch(this.shopState) {
               case 0:
                  if(this.stats[1] < this.cityMenus[this.stats[0] - 1].length - 1) {
                     if(this.getShopSubState() == 0) {
                        System.out.println(this.findActivityRow() + ":" +
                              this.activityTable[this.findActivityRow()][9]);
                        // The row's money change must not leave money negative: row 5 costs 300,
                        // so with 250 money the notice shows instead.
                        if(this.stats[9] + this.activityTable[this.findActivityRow()][9] >= 0) {
                           this.buttonSelect = 0;
                           this.shopState = 2;
                           break;
                        }

                        this.notEnoughFlag = 1;
                        break;
                     }
         
                     // Entering a shop sets shopState 1, the shop's browsing state.
                     this.shopState = 1;
                     this.subState = this.getShopSubState();
                     break;
                  }
         
                  this.subState = 0;
                  break;
               case 2:
                  // Yes starts the activity; no returns to the list, or to browsing when a shop is
                  // involved.
                  if(this.buttonSelect == 0) {
                     this.beginActivity();
                     break;
                  }
         
                  if(this.getShopSubState() == 0) {
                     this.shopState = 0;
                     break;
                  }
         
                  this.shopState = 1;
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

      this.pendingKey = 8888;
   }

   /**
    * Layers body, face, shoes, clothes and hair at x, y from sheets indexed by stats[2] to
    * stats[4] and mood. mode sets the clip: 0 the whole screen, 1 a 57x29 strip from the top of
    * the figure, 2 a screen-wide strip 60 px high.
    */
   void drawPlayer(Graphics g, int x, int y, int mode) {
      this.blinkPhase = 0;
      int width = 0;
      int height = 0;
      
      // blinkCounter cycles 1 to 26; when it reads 20 or 23 on entry the eyes close for that call.
      if (blinkCounter == 20 || blinkCounter == 23)
         this.blinkPhase = 1;

      if(this.blinkCounter > 25) 
         this.blinkCounter = 0;
      
      ++this.blinkCounter;

      switch (mode)
      {
         case 0:
            width = screenWidth;
            height = screenHeight;
            break;
         case 1:
            width = 57;
            height = 29; 
            break;
         case 2:
            width = screenWidth;
            height = 60;
            break;
         default:
            break;
      }
      
      g.setClip(x, y, width, height);
      g.drawImage(this.bodyImage, x, y, TOP_LEFT_ANCHOR);
      
      // Mood over 85 picks the happy face, 60 to 85 the calm one, below 60 the low one.
      if(this.stats[6] > 85)
         this.tempValue = 1;
      else if(this.stats[6] >= 60)
         this.tempValue = 0;
      else
         this.tempValue = 2;

      if(this.tempValue != 0 || this.blinkPhase != 0) {
         g.setClip(x + 17, y + 9, 23, height);
         // Frame = -1 + blink + 2 * mood face: calm and blinking gives 0, happy 1 or 2, low 3 or
         // 4; calm with open eyes draws no face overlay.
         g.drawImage(this.faceImage, x + 17 - (-1 + this.blinkPhase + this.tempValue * 2) * 23,
            y + 9, TOP_LEFT_ANCHOR);
      }
      
      // stats[4] of -1 means no shoes and skips this layer.
      if(this.stats[4] >= 0) {
         if (this.stats[4] < 3) {
            g.setClip(x + 19, y + 98 + 3, 19, height - 98);
            g.drawImage(this.shoes0Image, x + 19 - 19 * this.stats[4], y + 98 + 3, TOP_LEFT_ANCHOR);
         } else {
            g.setClip(x + 19, y + 79, 19, height - 79);
            g.drawImage(this.shoes1Image, x + 19 - 19 * (this.stats[4] - 3), y + 79 + 3, TOP_LEFT_ANCHOR);
         }
      }
      
      // Clothes 0 to 3 use 43-pixel frames of cloth0, 4 and up 56-pixel frames of cloth1.
      if(this.stats[3] <= 3) {
         g.setClip(x + 7, y + 27, 43, height - 27);
         g.drawImage(this.cloth0Image, x + 7 - 43 * this.stats[3], y + 27, TOP_LEFT_ANCHOR);
      }
      else
      {
         g.setClip(x, y + 27, 56, height - 27);
         g.drawImage(this.cloth1Image, x - 56 * (this.stats[3] - 4), y + 27, TOP_LEFT_ANCHOR);
      }

      g.setClip(x + 4, y - 9, 49, height + 9);
      // Hair frames are 49 px wide, chosen by stats[2].
      g.drawImage(this.hairImage, x + 4 - 49 * this.stats[2], y - 9, TOP_LEFT_ANCHOR);
   }

   /**
    * Adds (sign 1) or removes (sign -1) an item's three stat changes; unused pairs hold stat 0 and
    * amount 0, so they add nothing.
    */
   void applyItemEffect(int item, int sign) {
      this.stats[this.itemData[item][1]] += this.itemData[item][2] * sign;
      this.stats[this.itemData[item][3]] += this.itemData[item][4] * sign;
      this.stats[this.itemData[item][5]] += this.itemData[item][6] * sign;
   }

   /**
    * Draws a box of tilesX by tilesY 16-pixel tiles from the lace sheet: corners from columns 2,
    * 0, 3 and 1, edges from 4 to 7, the inside from 8, in sheet row tileIndex, which picks the
    * style. 11 by 14 at 0, 0 covers 176 by 224. Overwrites index and subIndex.
    */
   void drawTileFrame(Graphics g, int x, int y, int tilesX, int tilesY, int tileIndex) 
   {
      // Counts become the index of the last tile in each direction.
      --tilesX;
      --tilesY;
      
      drawTile(g, x, y, 2, tileIndex);
      drawTile(g, x, y + tilesY * this.tileSize, 0, tileIndex);
      drawTile(g, x + tilesX * this.tileSize, y, 3, tileIndex);
      drawTile(g, x + tilesX * this.tileSize, y + tilesY * this.tileSize, 1, tileIndex);
      
      for (this.index = 1; this.index < tilesX; this.index++)
      {
         this.drawTile(g, x + this.index * this.tileSize, y, 5, tileIndex);
         this.drawTile(g, x + this.index * this.tileSize, y + tilesY * this.tileSize, 4, tileIndex);
      }
      
      for (this.index = 1; this.index < tilesY; this.index++)
      {
         this.drawTile(g, x, y + this.index * this.tileSize, 6, tileIndex);
         this.drawTile(g, x + tilesX * this.tileSize, y + this.index * this.tileSize, 7, tileIndex);
      }
      
      for (this.index = 1; this.index < tilesX; this.index++)
         for (this.subIndex = 1; this.subIndex < tilesY; this.subIndex++)
            this.drawTile(g, x + this.index * this.tileSize, y + this.subIndex * this.tileSize, 8, tileIndex);
   }

   void drawTile(Graphics g, int x, int y, int tileX, int tileY) {
      // The clip isolates one tile, and shifting the sheet puts tile (tileX, tileY) at x, y.
      g.setClip(x, y, this.tileSize, this.tileSize);
      g.drawImage(this.laceImage, x - this.tileSize * tileX, y - this.tileSize * tileY, TOP_LEFT_ANCHOR);
   }

   /**
    * Returns the row between from and to that is the n-th (from 0) with a positive price, or -1.
    * Rows 8 to 14 with n 1: row 8 is priced 0 and skipped, row 9 is count 0, row 10 is returned.
    */
   int findNthAvailable(int n, int from, int to) {
      int count = 0;
      if(n < 0) {
         return -1;
      } else {
         this.subIndex = from;

         while(this.subIndex <= to) {
            if(count == n && this.itemData[this.subIndex][0] > 0) {
               return this.subIndex;
            }

            if(this.itemData[this.subIndex][0] > 0) {
               ++count;
            }

            ++this.subIndex;
         }

         return -1;
      }
   }

   /**
    * Counts rows between from and to with a positive price; overwrites subIndex.
    */
   int countAvailable(int from, int to) {
      int count = 0;

      for(this.subIndex = from; this.subIndex <= to; ++this.subIndex) {
         if(this.itemData[this.subIndex][0] > 0) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Queues text for drawFrame to show from its first page; a second call replaces a message still
    * showing.
    */
   public void showMessage(String message, int speaker) {
      this.pendingMessage = message;
      this.messageSpeaker = speaker;
      this.dialogActive = true;
      this.textScroll = 0;
   }

   void advanceMessage() {
      // Left soft key, down and 5 go to the next page, up to the previous; the key is consumed
      // either way.
      switch(this.pendingKey) {
         case KEY_SOFT_LEFT:
         case KEY_DOWN:
         case KEY_NUM5:
            ++this.textScroll;
            break;
         case KEY_UP:
            if(this.textScroll > 0) {
               --this.textScroll;
            }
            break;
         default:
            break;
      }

      this.pendingKey = 8888;
   }

   /**
    * Builds events from a resource. mode -1 or less scans a packed archive (4-byte header, entry
    * count, then name length, name, size and data per entry) for the named entry; other modes open
    * the resource directly.
    */
   void loadEvents(int mode) {
      String fileName = "/a.dat";
      String entryName = "/a.dat";

      try {
         DataInputStream in;
         if(mode <= -1) {
            InputStream stream = GameMidlet.instance.getClass().getResourceAsStream(fileName);
            in = new DataInputStream(stream);
            in.skipBytes(4);
            byte count = in.readByte();

            for(int i = 0; i < count; ++i) {
               byte nameLength = in.readByte();
               byte[] nameBytes = new byte[nameLength];
               in.readFully(nameBytes, 0, nameLength);
               String name = new String(nameBytes, "ISO8859_1");
               int size = in.readInt();
               if(name.equals(entryName)) {
                  break;
               }

               in.skipBytes(size);
            }
         } else {
            InputStream stream = GameMidlet.instance.getClass().getResourceAsStream(entryName);
            in = new DataInputStream(stream);
         }

         // Per event: type byte, id, next id, probability and trigger count (an int kept as a
         // byte), then counted lists of condition pairs, messages (int length, UTF-8 text, an int)
         // and action pairs, and scanIndex. Counts are signed bytes.
         this.events = new EventTrigger[in.readByte()];

         for(this.index = 0; this.index < this.events.length; ++this.index) {
            EventTrigger trigger = new EventTrigger();
            trigger.type = in.readByte();
            trigger.eventId = in.readInt();
            trigger.nextEventId = in.readInt();
            trigger.probability = in.readInt();
            trigger.triggerCount = (byte)in.readInt();
            this.tempIndex = in.readByte();
            trigger.allocConditions(this.tempIndex);

            for(this.subIndex = 0; this.subIndex < this.tempIndex; ++this.subIndex) {
               trigger.addCondition(in.readInt(), in.readInt());
            }

            this.tempIndex = in.readByte();
            trigger.allocMessages(this.tempIndex);

            for(this.subIndex = 0; this.subIndex < this.tempIndex; ++this.subIndex) {
               this.randomRoll = in.readInt();
               byte[] textBytes = new byte[this.randomRoll];
               in.readFully(textBytes, 0, this.randomRoll);
               trigger.addMessage(new String(textBytes, "UTF-8"), in.readInt());
            }

            this.tempIndex = in.readByte();
            trigger.allocActions(this.tempIndex);

            for(this.subIndex = 0; this.subIndex < this.tempIndex; ++this.subIndex) {
               trigger.addAction(in.readInt(), in.readInt());
            }

            trigger.scanIndex = in.readInt();
            this.events[this.index] = trigger;
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Clears any key pressed during loading.
      this.pendingKey = 8888;
      System.gc();
   }

   /**
    * Draws the message box and the current page of pendingMessage; closes the box once textScroll
    * points past the end.
    */
   void drawMessage(Graphics g) {
      int lines = 3;
      int frameY = 120;
      int frameX = 30;
      int frameRows = 5;
      int frameCols = 8;
      int textX = frameX + 15;
      int textY = frameY + 8;
      // Speakers 0 and up use a wider box with four lines, and speaker 10 moves the text 70 px
      // right beside the player.
      if(this.messageSpeaker >= 0) {
         lines = 4;
         frameY = 57;
         frameX = 0;
         frameRows = 6;
         frameCols = 11;
         textX = frameX + 15;
         textY = frameY + 13;
      }

      if(this.messageSpeaker == 10) {
         textX = frameX + 70;
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      setDefaultFont(g);
      if(this.messageSpeaker == -1) {
         this.drawTileFrame(g, frameX, frameY, frameCols, frameRows, 1);
      } else {
         this.drawTileFrame(g, frameX, frameY, frameCols, frameRows, 0);
      }

      if(this.messageSpeaker >= 0 && this.messageSpeaker < 10) {
         g.setClip(120, 74, 44, 60);
         g.drawImage(this.npcImage, 120 - this.messageSpeaker * 44, 74, TOP_LEFT_ANCHOR);
      }

      if(this.messageSpeaker == 10) {
         this.drawPlayer(g, 12, 82, 2);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      int line = 0;
      int column = 0;

      int pos;
      // Pages are counted in charsPerLine columns: with 6 per line and 3 lines, page 1 starts at
      // character 18 when there are no newlines.
      for(pos = 0; pos < this.pendingMessage.length() && line / lines < this.textScroll; ++pos) {
         ++column;
         if(column >= charsPerLine || this.pendingMessage.charAt(pos) == '\n') {
            ++line;
            column = 0;
         }
      }

      if(pos < this.pendingMessage.length()) {
         if(this.messageSpeaker == -1) {
            this.drawWrappedText(g, this.pendingMessage, textX, textY, pos, lines, charsPerLine,
                                 12068920, 16777215);
         } else {
            this.drawWrappedText(g, this.pendingMessage, textX, textY, pos, lines, charsPerLine,
                                 20592, 16777215);
         }
      } else {
         // Past the end the box closes and its state resets for the next showMessage.
         this.textScroll = 0;
         this.pendingMessage = "";
         this.dialogActive = false;
      }

   }

   void setDefaultFont(Graphics g) {
      // The second setFont replaces the first, so text uses the medium system font.
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
   }

   void drawTextDialog(Graphics g, String text, int x, int y, int start, int maxLines, int lineLength) {
      this.drawWrappedText(g, text, x, y, start, maxLines, lineLength, 12068920, 16777215);
   }

   // '\n' breaks a line, '&' restarts the line length count without being drawn
   void drawWrappedText(Graphics g, String text, int x, int y, int start, int maxLines, int lineLength, int color, int shadowColor) {
      String line = "";
      int lineCount = 0;
      int column = 0;

      while(start < text.length() && lineCount < maxLines) {
         if(text.charAt(start) != '\n' && text.charAt(start) != '&') {
            line = line + text.charAt(start);
         }

         ++column;
         if(column >= lineLength || text.charAt(start) == '\n' || start >= text.length() - 1) {
            this.drawShadowText(g, line, x, y + lineCount * 18 + 2, color, shadowColor, TOP_LEFT_ANCHOR);
            ++lineCount;
            column = 0;
            line = "";
         }

         if(text.charAt(start) == '&') {
            column = 0;
         }

         ++start;
      }

   }

   /**
    * Writes name, 25 stats, 8 hair, 7 clothes and 6 shoe bytes, then each event's trigger count
    * and probability, into record 1 of a record store. Exceptions are caught and ignored.
    */
   public void saveGame() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeUTF(this.statNames[0]);

         for(this.index = 0; this.index < this.stats.length; ++this.index) {
            out.writeInt(this.stats[this.index]);
         }

         for(this.index = 0; this.index < this.hairOwned.length; ++this.index) {
            out.writeByte(this.hairOwned[this.index]);
         }

         for(this.index = 0; this.index < this.clothesOwned.length; ++this.index) {
            out.writeByte(this.clothesOwned[this.index]);
         }

         for(this.index = 0; this.index < this.shoesOwned.length; ++this.index) {
            out.writeByte(this.shoesOwned[this.index]);
         }

         for(this.index = 0; this.index < this.events.length; ++this.index) {
            out.writeByte(this.events[this.index].triggerCount);
            out.writeInt(this.events[this.index].probability);
         }

         byte[] data = bytes.toByteArray();
         out.close();
         bytes.close();
         RecordStore store = RecordStore.openRecordStore("sunx_sg", true);
         // The first save adds the record, which gets id 1; later saves overwrite it.
         if(store.getNumRecords() <= 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
         System.gc();
      } catch (Exception e) {
      }

   }

   /**
    * Reads the saveGame layout back in the same order, so the events array must have the length it
    * had when saving. Returns 1 after loading or after an exception, 0 when no save exists.
    */
   public byte loadGame() {
      try {
         RecordStore store = RecordStore.openRecordStore("sunx_sg", true);
         if(store.getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            this.statNames[0] = in.readUTF();

            for(this.index = 0; this.index < this.stats.length; ++this.index) {
               this.stats[this.index] = in.readInt();
            }

            for(this.index = 0; this.index < this.hairOwned.length; ++this.index) {
               this.hairOwned[this.index] = in.readByte();
            }

            for(this.index = 0; this.index < this.clothesOwned.length; ++this.index) {
               this.clothesOwned[this.index] = in.readByte();
            }

            for(this.index = 0; this.index < this.shoesOwned.length; ++this.index) {
               this.shoesOwned[this.index] = in.readByte();
            }

            for(this.index = 0; this.index < this.events.length; ++this.index) {
               this.events[this.index].triggerCount = in.readByte();
               this.events[this.index].probability = in.readInt();
            }

            in.close();
            bytes.close();
            System.gc();
            // After a load play resumes on the status screen, or goes straight to the contest once
            // the days are used up.
            this.gameState = 2;
            this.subState = 7;
            this.wardrobeMode = 0;
            this.animFrame = 0;
            this.slotCursor = 0;
            this.spareMode = 0;
            if(CONTEST_DAYS - this.stats[5] <= 0) {
               this.phase = 0;
               this.scoreCounter = 0;
               this.subState = 10;
               return 1;
            }

            this.showMessage("\u65b0\u7684\u4e00\u5929\uff01\n\u8ddd\u79bb\u95ea\u4eae\u5973\u4e3b\u64ad\u6bd4\u8d5b\u8fd8\u6709" +
               (CONTEST_DAYS - this.stats[5]) + "\u5929", -1);
            return 1;
         }

         store.closeRecordStore();
         this.showMessage("\n  \u6ca1\u6709\u8fdb\u5ea6", -1);
      } catch (Exception e) {
         e.printStackTrace();
         return 1;
      }

      return 0;
   }

   void drawShadowText(Graphics g, String text, int x, int y, int color, int shadowColor, int anchor) {
      // The shadow is drawn first, 1 px down and right, so the text covers it.
      g.setColor(shadowColor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Costume pack: entry names are decimal numbers placing each image at that index; the array is
    * sized by the entry count, so names run 0 to count - 1.
    */
   void loadCostumeImages() {
      try {
         InputStream stream = GameMidlet.instance.getClass().getResourceAsStream("/m.d");
         DataInputStream in = new DataInputStream(stream);
         in.skipBytes(4);
         byte count = in.readByte();
         this.costumeImages = new Image[count];

         for(int i = 0; i < count; ++i) {
            byte nameLength = in.readByte();
            byte[] nameBytes = new byte[nameLength];
            in.readFully(nameBytes, 0, nameLength);
            String name = new String(nameBytes, "ISO8859_1");
            int size = in.readInt();
            byte[] data = new byte[size];
            in.readFully(data, 0, size);
            this.tempValue = Integer.parseInt(name);
            this.costumeImages[this.tempValue] = Image.createImage(data, 0, data.length);
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same pack format as loadCostumeImages; images are matched by file name and unmatched entries
    * are dropped.
    */
   void loadBodyImages() {
      try {
         InputStream stream = GameMidlet.instance.getClass().getResourceAsStream("/r.d");
         DataInputStream in = new DataInputStream(stream);
         in.skipBytes(4);
         byte count = in.readByte();

         for(int i = 0; i < count; ++i) {
            byte nameLength = in.readByte();
            byte[] nameBytes = new byte[nameLength];
            in.readFully(nameBytes, 0, nameLength);
            String name = new String(nameBytes, "ISO8859_1");
            int size = in.readInt();
            byte[] data = new byte[size];
            in.readFully(data, 0, size);
            Image image = Image.createImage(data, 0, data.length);
            if(name.equals("body.png")) {
               this.bodyImage = image;
            }

            if(name.equals("face.png")) {
               this.faceImage = image;
            }

            if(name.equals("cloth00.png")) {
               this.cloth0Image = image;
            }

            if(name.equals("cloth01.png")) {
               this.cloth1Image = image;
            }

            if(name.equals("shoes00.png")) {
               this.shoes0Image = image;
            }

            if(name.equals("shoes01.png")) {
               this.shoes1Image = image;
            }

            if(name.equals("hair.png")) {
               this.hairImage = image;
            }

            if(name.equals("npc.png")) {
               this.npcImage = image;
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same pack format; these images are needed by most screens, hence the early load in the
    * splash.
    */
   void loadBoardImages() {
      try {
         InputStream stream = GameMidlet.instance.getClass().getResourceAsStream("/o.d");
         DataInputStream in = new DataInputStream(stream);
         in.skipBytes(4);
         byte count = in.readByte();

         for(int i = 0; i < count; ++i) {
            byte nameLength = in.readByte();
            byte[] nameBytes = new byte[nameLength];
            in.readFully(nameBytes, 0, nameLength);
            String name = new String(nameBytes, "ISO8859_1");
            int size = in.readInt();
            byte[] data = new byte[size];
            in.readFully(data, 0, size);
            Image image = Image.createImage(data, 0, data.length);
            if(name.equals("lace.png")) {
               this.laceImage = image;
            }

            if(name.equals("board.png")) {
               this.boardImage = image;
            }

            if(name.equals("bar.png")) {
               this.barImage = image;
            }

            if(name.equals("cloud.png")) {
               this.cloudImage = image;
            }

            if(name.equals("car.png")) {
               this.carImage = image;
            }

            if(name.equals("choice.png")) {
               this.choiceImage = image;
            }

            if(name.equals("choicepress.png")) {
               this.choicePressImage = image;
            }

            if(name.equals("round.png")) {
               this.roundImage = image;
            }

            if(name.equals("heart.png")) {
               this.heartImage = image;
            }

            if(name.equals("cloths.png")) {
               this.clothesImage = image;
            }

            if(name.equals("barupdown.png")) {
               this.barUpDownImage = image;
            }

            if(name.equals("flower00.png")) {
               this.flower0Image = image;
            }

            if(name.equals("flower01.png")) {
               this.flower1Image = image;
            }

            if(name.equals("m.png")) {
               this.mIconImage = image;
            }

            if(name.equals("queen.png")) {
               this.queenImage = image;
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same pack format; the title, map and stage backgrounds.
    */
   void loadTitleImages() {
      try {
         InputStream stream = GameMidlet.instance.getClass().getResourceAsStream("/ma.d");
         DataInputStream in = new DataInputStream(stream);
         in.skipBytes(4);
         byte count = in.readByte();

         for(int i = 0; i < count; ++i) {
            byte nameLength = in.readByte();
            byte[] nameBytes = new byte[nameLength];
            in.readFully(nameBytes, 0, nameLength);
            String name = new String(nameBytes, "ISO8859_1");
            int size = in.readInt();
            byte[] data = new byte[size];
            in.readFully(data, 0, size);
            Image image = Image.createImage(data, 0, data.length);
            if(name.equals("titlebottom.png")) {
               this.titleBottomImage = image;
            }

            if(name.equals("title.png")) {
               this.titleImage = image;
            }

            if(name.equals("map.png")) {
               this.mapImage = image;
            }

            if(name.equals("stage.png")) {
               this.stageImage = image;
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * abs(nextInt() % 1000) lies in 0 to 999, so n of 1000 or more passes every time and 0 or less
    * never does.
    */
   public boolean rollChance(int n) {
        // Probability: n / 1000
        if(Math.abs(random.nextInt() % 1000) < n)
           return true;
        else
           return false;
    }
   
   public void keyPressed(int keyCode)
   {
      // One key is held; a second press before a frame reads it replaces the first. The fire key
      // maps to KEY_NUM5 so both confirm the same way.
      this.pendingKey = keyCode;
      
      if (keyCode == KEY_FIRE)
         this.pendingKey = KEY_NUM5;
   }

   public void keyReleased(int keyCode)
   {
   }
   
   public void hideNotify()
   {
      // Leaving the screen during play opens the pause menu, except during an activity or the
      // contest, which stop while the canvas is hidden and carry on when it is shown again.
      if(this.gameState == 2 && this.subState != 8 && this.subState != 10) {
         this.subState = 6;
      }
   }
}
