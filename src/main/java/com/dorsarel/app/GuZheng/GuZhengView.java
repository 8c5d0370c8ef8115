/*
 * Draws and plays a 21-string plucked instrument on a SurfaceView, with one SoundPool sample per
 * string. A touch on the right part of a string plucks it or, once dragged far enough, glides
 * along it. A drag in the left press zone, up to pressOffset + 120 px, bends the pitch of that
 * string's streams already sounding. onTouchEvent routes each pointer to the range slider, the
 * button bar, the toggle or menu cell, or the string handlers, which update per-string arrays
 * (press offset, sound level, shake, flash, trail, owner pointer) that drawStrings reads from
 * onDraw. Handler and Runnable pairs schedule timed steps, and recordEvent logs gestures into
 * parallel arrays that saveRecord and loadRecord move to and from comma-separated files. Settings
 * persist through loadConfig and saveConfig as a colon-separated private file.
 */
package com.dorsarel.app.GuZheng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Implements SurfaceHolder.Callback so the render thread is started and stopped with the surface.
 */
public final class GuZhengView extends SurfaceView implements SurfaceHolder.Callback {
	// 属性列出如下:
	Context context;
	public final String viewName = "GuZhengView";

	private int screenWidth;
	private int screenHeight;

	/**
	 * Delay before retryRunnable is posted by the constructor when the registration check fails.
	 */
	private final long retryDelayMs = 200L;

	/**
	 * Private app file read by loadConfig and replaced by saveConfig.
	 */
	private final String configFileName = "GzConfig.dat";

	/**
	 * Snapshot of userReg.isRegistered() taken at the end of the constructor; onDraw decides on
	 * the unregistered banner from this flag, not from a live check.
	 */
	private boolean registered;

	UserRegClass userReg;
	/**
	 * Transposition index handed to keyRate for every sound rate; loadConfig clamps it to
	 * 0..keyCount-1, and the settings result changes it only when registered.
	 */
	private int keyIndex;
	private final int keyCount = 12;

	/**
	 * Seven button slots: drawButtonBar draws slot 0 as a fixed icon and slots 1 to 5 from
	 * buttonPressed, and the up handler acts on slots 0 to 5.
	 */
	private final int buttonCount = 7;

	// 常量:
	private final int soundPoolMaxStreams = 32;
	/**
	 * Size of the ring of recent (stream, string) pairs that playString fills and updatePressure
	 * searches to retune live notes.
	 */
	private final int maxSoundSlots = 10;
	/**
	 * Number of pointer slots in the touch arrays; setTouchState and clearTouch ignore slot
	 * numbers outside 0..9.
	 */
	private final int maxTouchSlots = 10;
	/**
	 * Matches the 21 sound resources in loadSounds; every per-string array is sized by it.
	 */
	private final int stringTotal = 21;
	/**
	 * Width of the press zone to the right of pressOffset: an x below pressOffset + 120 counts as
	 * pressing the string, anything further right as plucking or gliding.
	 */
	private final int pluckRange = 120;
	private final int pixelThreshold = 50;
	/**
	 * onStringRelease sets flashCountdown to this; drawStrings fades the flash alpha as countdown
	 * * 255 / 20, so 10 frames left gives 127.
	 */
	private final int flashDurationFrames = 20;
	/**
	 * Upper clamp for pressOffset in updatePressure, and the divisor recordEvent uses for press
	 * events of type 0 to 2.
	 */
	private final int maxPressOffset = 140;
	private final int pressLevelStep = 50;
	/**
	 * Used in the constructor as minStringCount = screenHeight / (1.45 * dpi), e.g. 800 px at dpi
	 * 160 gives 800 / 232 = 3.
	 */
	private final float densityFactor = 1.45f;
	/**
	 * playString sets flashFrames to 4; drawStrings shakes the string by plus or minus flashFrames
	 * px and lowers it every second frame, so one pluck shakes for 8 frames.
	 */
	private final int maxPluckFrames = 4;
	private final int gapFrames = 60;
	private final int sliderGap = 60;
	/**
	 * Delay in ms before releaseRunnable runs after onStringStop.
	 */
	private final int releaseDelayMs = 50;
	private final int maxFlashFrames = 20;
	private final int trailFrames = 20;
	private final int sliderPad = 10;
	/**
	 * Capacity of each string's trail; addHistory drops the oldest point once 40 are stored.
	 */
	private final int historyLength = 40;
	/**
	 * A pluck-side touch that moves more than this many px from touchDownX turns into a glide in
	 * onStringMove.
	 */
	private final int moveThreshold = 60;
	/**
	 * Gap in px kept on each side between sliderArea and the initial sliderRect.
	 */
	private final int sliderInset = 6;
	private final int minGlideStep = 5;
	/**
	 * Lowest trail alpha; drawStrings uses i * 150 / count + 30, so with 10 points the oldest gets
	 * 30 and the newest 165.
	 */
	private final int historyMinAlpha = 30;
	/**
	 * Value glideFrames is reset to each time a glide begins in onStringMove.
	 */
	private final int glideFrameCount = 15;
	/**
	 * Capacity of the record arrays; recordEvent stops recording with an alert once it is reached.
	 */
	private final int maxRecordCount = 50000;

	// 按钮位置,大小:
	private Rect[] buttonRects;
	/**
	 * Top bar from x 0 to screenWidth - 1 - buttonSize; while visible, stringArea starts one pixel
	 * below it.
	 */
	private Rect buttonBarRect;
	/**
	 * Side in px of the square toggle, menu, slider column and button cells.
	 */
	private final int buttonSize = 56;

	// 按钮图片:
	private Bitmap buttonBackground;
	private Bitmap[] buttonIcons;
	private Bitmap[] buttonIconsActive;
	/**
	 * Persisted by saveConfig; after changing it setButtonBarVisible must run so stringArea and
	 * the string layout follow.
	 */
	private boolean buttonBarVisible;
	/**
	 * Set by a down inside the visible bar; an up in the bar fires a button only when this is set.
	 */
	private boolean touchOnButtonBar;
	/**
	 * Per-button toggle state: slot 2 is playback, slot 3 recording and slot 4 music; initButtons
	 * sets slot 0 to true.
	 */
	boolean[] buttonPressed;
	private Paint buttonPaint;
	/**
	 * Region where string touches are handled; setButtonBarVisible moves its top below the bar and
	 * updateLayout spreads the visible strings over its height.
	 */
	Rect stringArea;

	// 开关:
	private Rect toggleRect;

	/**
	 * Top-right cell; a down and then an up inside it reopens the hidden button bar.
	 */
	private Rect menuRect;
	/**
	 * Drawn in toggleRect while the slider is visible; playCloseIcon is drawn while it is hidden.
	 */
	private Bitmap playOpenIcon;
	private Bitmap playCloseIcon;
	/**
	 * Drawn in menuRect only while the button bar is hidden.
	 */
	private Bitmap menuCloseIcon;

	// 绘图对象:
	private Paint strokePaint;
	/**
	 * Fills each string's press zone and pluck flash; drawStrings rewrites its colour and alpha
	 * per string every frame.
	 */
	private Paint fillPaint;
	private Paint backgroundPaint;
	private Paint iconPaint;
	private Paint overlayPaint;
	private Paint stringPaint;
	private Paint highlightPaint;
	private Paint historyPaint;

	/**
	 * Shared by the fret marks and the numeral labels; its colour is switched before each use, so
	 * each caller sets white or grey itself.
	 */
	private Paint labelPaint;

	// 滑块:
	private Paint sliderPaint;
	/**
	 * Draggable window inside sliderArea covering the rows firstString..lastString, with 3 px
	 * extra above and below.
	 */
	private Rect sliderRect;
	/**
	 * True from a down inside sliderRect until an up inside sliderArea.
	 */
	private boolean sliderDragging;
	private int sliderTop;
	/**
	 * Height of one of the 21 slider rows; a drag of more than this shifts the visible range by
	 * one string.
	 */
	private int sliderRowHeight;
	/**
	 * Y at the last one-row shift of a drag, not at the original down, so each further shift needs
	 * another full row.
	 */
	private int dragStartY;
	/**
	 * Working copy of the visible range during a drag, copied to firstString and lastString after
	 * each shift.
	 */
	private int dragStartFirst;
	private int dragStartLast;
	private Rect sliderArea;
	/**
	 * Flipped by a tap in toggleRect; while hidden, touches in the right column reach the button
	 * bar and strings instead.
	 */
	private boolean sliderVisible;
	private boolean touchOnToggle;
	private boolean touchOnMenu;

	// 背景图:
	private boolean backgroundDirty;
	/**
	 * Half-transparent copy of the chosen background resource built by loadBackground.
	 */
	private Bitmap backgroundBitmap;
	/**
	 * Bitmap that onDraw actually draws; it is rebuilt from backgroundBitmap whenever
	 * backgroundDirty is set.
	 */
	private Bitmap backgroundCache;
	/**
	 * Window brightness in 0..1 applied through applyBrightness; the settings screen exchanges it
	 * as a percentage.
	 */
	private float brightness;
	/**
	 * 0 shows no image; 1 to 6 select the resources handled in loadBackground.
	 */
	private int backgroundIndex;

	// 琴弦:
	int[] stringY;
	/**
	 * Hit rectangle per string spanning stringArea's width and one spacing in height; stringAt
	 * searches only firstString..lastString.
	 */
	private Rect[] stringRects;
	/**
	 * How far in px the pressing finger has moved right of where it came down, 0..140; it also
	 * widens the press zone, which is drawn and tested up to pressOffset + 120.
	 */
	int[] pressOffset;
	private int stringRadius;
	private int[] stringPointer;
	/**
	 * Sound level 0..4 set by updateStringSound; soundRate and the green label highlight read it.
	 */
	private int[] stringSoundLevel;
	/**
	 * Blend factor in 0..1 used only with levels 1 and 3.
	 */
	private float[] stringSoundFrac;
	private int[] playingStreamIds;
	/**
	 * String index for each ring slot; slots start at 0, so empty slots match string 0 but are
	 * skipped by the streamId > 0 test in updatePressure.
	 */
	private int[] playingStringIds;
	private int nextSlot;
	/**
	 * True while a finger presses in the left zone; updatePressure acts only while it is set and
	 * onStringStop clears it.
	 */
	boolean[] stringPressed;
	/**
	 * X where the press began; pressOffset is measured from it.
	 */
	private int[] pressStartX;
	private float stringSpacing;
	/**
	 * Marks a string that a pointer slid onto from elsewhere in onStringMove, before the movement
	 * counts as a glide.
	 */
	private boolean[] stringHeld;
	private int[] stringHeldBy;

	// 触点操作状态列表:
	private boolean[] touchActive;
	private int[] touchString;
	/**
	 * True when the gesture began in the press zone; onTouchEvent compares it with the current
	 * side of the zone to detect leaving it.
	 */
	private boolean[] touchStartedInZone;
	private boolean[] touchSliding;
	private int[] touchLastX;
	private int[] touchLastY;
	/**
	 * Last position handled per pointer slot; repeats of the same point in ACTION_MOVE are
	 * skipped.
	 */
	private int[] lastMoveX;
	private int[] lastMoveY;

	// 每个线被碰到后,形成轨迹的累积的位置:
	private int[][] stringHistory;
	int[] historyCount;
	private boolean[] historyReset;
	/**
	 * X where the current pluck-side gesture began, per pointer slot; the 60 px glide threshold
	 * and the glide direction are measured from it.
	 */
	private int[] touchDownX;
	private int[] anchorX;
	/**
	 * Latest trail x per string, also set when a glide ends.
	 */
	int[] lastPosition;
	int[] glideFurthestX;
	boolean[] glideTurnedBack;
	// 移出时,是向左(为假)或向右(为真):
	boolean[] glideRight;
	// 每个线对应的触点(-1表示没有):
	private int[] stringOwner;
	private int[] stringOwnerAlt;

	// 弹奏时的抖动及闪光:
	int[] flashFrames;
	boolean[] flashToggle;
	private int[] flashX;
	int[] flashCountdown;
	private boolean[] flashActive;

	/**
	 * These guard flags are cleared together with their Handler callbacks in onDetachedFromWindow;
	 * glidePending is set in onStringMove before glideRunnable is posted so only one post is
	 * queued.
	 */
	boolean fretPending;
	boolean drawTickPending;
	boolean glidePending;

	/**
	 * True while a string is being glided: set past the move threshold in onStringMove and cleared
	 * when the owning pointer releases; playString scales volume by decayRate while it is set.
	 */
	boolean[] stringDecayingFlags;
	// 衰减速度:
	float[] decayRate;
	/**
	 * X where the pointer first touched the pluck side of the string; drawStrings measures trail
	 * heights from it.
	 */
	int[] stringX;
	int glideFrames;
	long glideDelayMs;
	/**
	 * glideDelayMs is baseDelay / 16, so 1000 gives 62 ms after truncation.
	 */
	float baseDelay;

	// 记录数据
	boolean recordLoaded;
	private boolean recording;
	/**
	 * Event codes written by the gesture handlers: 0 press down, 1 press move, 2 press stop, 3
	 * pluck-side down, 4 pluck-side move, 5 pluck-side release.
	 */
	int[] recordType;
	int[] recordPointer;
	/**
	 * x divided by maxPressOffset for types below 3 and by stringArea's width otherwise.
	 */
	float[] recordFrac;
	int[] recordStringIdx;
	/**
	 * Milliseconds since the previous event, 0 for the first one.
	 */
	long[] recordDelta;
	int playIndex;
	int recordCount; // 记录的总条数
	// 最后一条记录的时间:
	private long lastRecordTime;
	boolean playbackPending;
	private long playbackDelay;
	/**
	 * View range stored with a recording: written to the header line by saveRecord, read back by
	 * loadRecord and restored by togglePlay before playback.
	 */
	private int savedFirstString;
	private int savedStringCount;

	MediaPlayer musicPlayer;
	private File musicDir;
	/**
	 * mp3 files listed for the accompaniment picker in onMusicToggle.
	 */
	File[] musicFiles;
	String musicPath;
	File recordDir;
	/**
	 * .gzr files listed for the record picker opened by button slot 1.
	 */
	File[] recordFiles;
	String recordFileName;

	// 声音列表:
	private SoundPool soundPool;
	/**
	 * Sample IDs returned by SoundPool.load, indexed by string.
	 */
	private int[] soundIds;
	/**
	 * Playback volume in 0..1, passed to SoundPool.play for both channels and to the music player;
	 * sent to the settings screen as a percentage.
	 */
	private float volume;

	SurfaceHolder holder = null;

	private boolean sdCardAvailable;
	/**
	 * True only when the record directory exists or was created; saveRecord, loadRecord and the
	 * record picker refuse to work without it.
	 */
	private boolean storageReady;
	private String sdRoot;
	private String recordPath;
	boolean musicPlaying;
	/**
	 * True when the accompaniment download directory exists; onMusicToggle offers the picker only
	 * then.
	 */
	private boolean kugouExists;
	private String kugouPath;
	/**
	 * While set, onDraw blinks the unregistered banner and counts unregCountdown down from 80.
	 */
	private boolean showUnregMsg;
	private int unregCountdown;
	private Paint textPaint;

	/**
	 * Fewest strings shown, derived from screen height and dpi; it is the lower clamp in
	 * updateLayout and loadConfig.
	 */
	private int minStringCount;
	private int stringCount;
	/**
	 * Index of the top visible string; after updateLayout, lastString is firstString + count - 1,
	 * kept within 0..20.
	 */
	int firstString;
	int lastString;

	// 重画的计时器:
	Handler drawTickHandler = new Handler();
	/**
	 * Each Runnable gets this view so it can reach the package-visible fields and methods when its
	 * Handler runs it.
	 */
	Runnable drawTickRunnable = new PluckFadeRunnable(this);
	// 淡出柱状的计时器:
	Handler fretHandler = new Handler();
	Runnable fretRunnable = new DecayRunnable(this);
	// 滑出琴弦动画的计时器:
	Handler glideHandler = new Handler();
	Runnable glideRunnable = new StringStrumRunnable(this);
	Handler releaseHandler = new Handler();
	Runnable releaseRunnable = new DampRunnable(this);
	private Handler retryHandler = new Handler();
	/**
	 * Posted once by the constructor when the registration check fails.
	 */
	private Runnable retryRunnable = new UserRegLauncher(this);
	Handler playbackHandler = new Handler();
	Runnable playbackRunnable = new PlaybackStepper(this);

	// 窗口渲染线程:
	private DrawThread renderThread;

	/**
	 * Order matters: stringArea must exist before initPaints calls updateLayout, loadConfig
	 * overwrites the defaults set just before it, and initRecording snapshots the range only after
	 * layout has settled it.
	 */
	public GuZhengView(Context context, int screenWidth, int screenHeight,
			double dpi, float volume) {
		super(context);

		// 获得SurfaceHolder对象以便操作Surface
		holder = this.getHolder();
		// 设置SurfaceHolder回调函数
		holder.addCallback(this);
		// surfaceCreated also creates a thread when this one is gone, so a new surface can start a
		// fresh one.
		if (renderThread == null) {
			renderThread = new DrawThread(this, holder);
		}

		// 初始化
		this.context = context;// 获得活动窗口的指针
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		// Default brightness, kept unless loadConfig succeeds.
		brightness = 0.50f;
		backgroundIndex = 0;

		registered = false;
		userReg = new UserRegClass(context);

		textPaint = new Paint();
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(255, 255, 0, 0);

		userReg.checkRegistration();

		// Integer division result; with a high dpi or short screen this can be small, and it is
		// only a floor for stringCount.
		minStringCount = (int) (screenHeight / (densityFactor * dpi));
		stringCount = minStringCount;

		// Defaults show strings 7 to 20; loadConfig and updateLayout may replace them.
		firstString = 7;
		lastString = 20;
		baseDelay = 1000.0f;

		// 加载声音资源到SoundPool中
		loadSounds(context, volume);

		// initButtons sets buttonBarVisible to true; loadConfig may change it afterwards.
		initButtons();

		keyIndex = 2;
		// 加载参数:
		loadConfig();
		// Applies the loaded or default brightness; this needs the context to be a MainActivity.
		applyBrightness(brightness);

		// Bottom-right cell, 3 px above the bottom edge.
		toggleRect = new Rect(screenWidth - 1 - buttonSize, screenHeight - 3
				- buttonSize, screenWidth - 1, screenHeight - 3);

		// 初始化琴弦显示区大小：
		stringArea = new Rect(0, 0, screenWidth - 1, screenHeight - 3);

		// Right-hand column between menuRect and toggleRect, where the slider is drawn and
		// dragged.
		sliderArea = new Rect(screenWidth - 1 - buttonSize, buttonSize + 1,
				screenWidth - 1, screenHeight - 3 - 1 - buttonSize);

		menuRect = new Rect(screenWidth - 1 - buttonSize, 0, screenWidth - 1,
				buttonSize);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);

		sliderVisible = false;

		playOpenIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.pbopen);
		playCloseIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.pbclose);
		menuCloseIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.mmclose);

		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		iconPaint.setAlpha(200);

		// useAlpha true builds backgroundCache at once; later changes rely on backgroundDirty in
		// onDraw instead.
		loadBackground(backgroundIndex, true);

		// 淡化画笔:
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
		overlayPaint.setAlpha(128);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);

		// initPaints allocates the string layout arrays and runs updateLayout, which fixes
		// firstString and lastString for initSlider below.
		initPaints();
		initStrings();
		initTouch();
		initHistory();

		initSlider();

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setARGB(255, 255, 255, 255);
		labelPaint.setStrokeWidth(2.0f);

		// 记录操作:
		initRecording();

		musicPlaying = false;
		kugouExists = false;

		kugouPath = "/mnt/sdcard/kugou/download"; // 音乐文件源路径
		storageReady = false;

		// Without mounted external storage, storageReady stays false, which disables saving and
		// loading records.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断是否插入了SD卡
			sdCardAvailable = true;
		} else {
			sdCardAvailable = false;
		}

		// 取得sdcard文件路径
		sdRoot = Environment.getExternalStorageDirectory().getPath();

		// 建立记录数据文件目录:
		if (sdCardAvailable) {
			recordPath = sdRoot + "/" + "gzjianpu";
			File destDir = new File(recordPath);
			if (!destDir.exists()) {
				// storageReady follows mkdir's result, so a failed creation leaves recording files
				// unusable.
				storageReady = destDir.mkdir();
			} else {
				storageReady = true;
			}

			kugouPath = sdRoot + "/" + "kugou/download"; // 音乐文件源路径
			File ktvFile = new File(kugouPath);
			if (ktvFile.exists()) {
				kugouExists = true;
			}
		}

		// 试用版程序:
		showUnregMsg = false;
		unregCountdown = 0;

		// Re-applies the bar flag, possibly loaded from the config, so stringArea.top and the
		// string layout match it.
		setButtonBarVisible(buttonBarVisible);

		// When unregistered, the launcher is posted after retryDelayMs.
		if (!userReg.isRegistered()) {
			registered = false;
			retryHandler.postDelayed(retryRunnable, retryDelayMs);
		} else {
			registered = true;
		}

	}

	/**
	 * Sets the window brightness through its layout attributes; the context must be a MainActivity
	 * or the cast fails.
	 */
	private void applyBrightness(float brightness) {
		MainActivity activity = (MainActivity) this.context;
		WindowManager.LayoutParams layout = activity.getWindow()
				.getAttributes();

		layout.screenBrightness = brightness;
		activity.getWindow().setAttributes(layout);
	}

	/**
	 * Marks a pointer slot active on a string and stores its mode flags and last point; slots
	 * outside 0..9 are ignored.
	 */
	private void setTouchState(int pointerId, int stringIdx,
			boolean startedInZone, boolean sliding, int lastX, int lastY) {
		if (pointerId < 0 || pointerId >= maxTouchSlots)
			return;

		touchActive[pointerId] = true;
		touchString[pointerId] = stringIdx;
		touchStartedInZone[pointerId] = startedInZone;
		touchSliding[pointerId] = sliding;
		touchLastX[pointerId] = lastX;
		touchLastY[pointerId] = lastY;
	}

	/**
	 * Only indexes 1 to 6 load an image; 0 and 7 to 9 return early and leave the bitmaps and
	 * backgroundIndex as they were.
	 */
	private void loadBackground(int backgroundIndex, boolean useAlpha) {
		if (backgroundIndex < 0 || backgroundIndex >= 10)
			return;

		int resId;
		switch (backgroundIndex) {
		case 1:
			resId = R.drawable.bk_01;
			break;

		case 2:
			resId = R.drawable.bk_02;
			break;

		case 3:
			resId = R.drawable.bk_03;
			break;

		case 4:
			resId = R.drawable.bk_04;
			break;

		case 5:
			resId = R.drawable.bk_05;
			break;

		case 6:
			resId = R.drawable.bk_06;
			break;

		default:
			return;
		}

		// The previous bitmap is recycled before being replaced, so nothing may keep drawing it.
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
		}

		Bitmap resourceBmp = BitmapFactory.decodeResource(getResources(), resId);

		// A new ARGB_8888 bitmap is needed because the decoded resource need not be mutable or
		// have an alpha channel.
		backgroundBitmap = Bitmap.createBitmap(resourceBmp.getWidth(),
				resourceBmp.getHeight(), Bitmap.Config.ARGB_8888);

		int pixelCount = backgroundBitmap.getWidth()
				* backgroundBitmap.getHeight();
		int[] pixels = new int[pixelCount + 1];

		resourceBmp.getPixels(pixels, 0, resourceBmp.getWidth(), 0, 0,
				resourceBmp.getWidth(), resourceBmp.getHeight());

		// 半透明化:
		for (int i = 0; i < pixelCount; i++) {
			// Keeps the RGB bits and forces alpha to 0x80, about half opacity, e.g. 0xFF336699
			// becomes 0x80336699.
			pixels[i] = (pixels[i] & 0xFFFFFF) | 0x80000000;
		}

		backgroundBitmap.setPixels(pixels, 0, backgroundBitmap.getWidth(), 0,
				0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

		if (useAlpha) {
			backgroundCache = Bitmap.createBitmap(backgroundBitmap);
		}

		resourceBmp.recycle();

		// Makes the next onDraw rebuild backgroundCache from the new bitmap.
		backgroundDirty = true;
		this.backgroundIndex = backgroundIndex;
	}

	/**
	 * Resource order fixes the string index: string i plays soundResources[i], and there are 21
	 * entries to match stringTotal.
	 */
	private void loadSounds(Context context, float volume) {
		final int[] soundResources = { R.raw.gzxian_1_1, R.raw.gzxian_1_2,
				R.raw.gzxian_1_3, R.raw.gzxian_1_5, R.raw.gzxian_1_6,
				R.raw.gzxian_2_1, R.raw.gzxian_2_2, R.raw.gzxian_2_3,
				R.raw.gzxian_2_5, R.raw.gzxian_2_6, R.raw.gzxian_3_1,
				R.raw.gzxian_3_2, R.raw.gzxian_3_3, R.raw.gzxian_3_5,
				R.raw.gzxian_3_6, R.raw.gzxian_4_1, R.raw.gzxian_4_2,
				R.raw.gzxian_4_3, R.raw.gzxian_4_5, R.raw.gzxian_4_6,
				R.raw.gzxian_5_1 };

		final int totalStrings = soundResources.length;

		soundIds = new int[totalStrings];
		// Allows up to 32 simultaneous streams on the music audio stream.
		soundPool = new SoundPool(soundPoolMaxStreams, AudioManager.STREAM_MUSIC, 1);
		for (int i = 0; i < totalStrings; i++) {
			soundIds[i] = soundPool.load(context, soundResources[i], 1);
		}

		this.volume = volume;
	}

	/**
	 * Draws each visible string with its fret marks, trail, pluck flash, press zone and labels,
	 * and advances the per-frame shake and flash counters as a side effect, so the draw rate sets
	 * their speed.
	 */
	private void drawStrings(Canvas canvas) {
		final float stringStartX = stringArea.left;
		final float stringEndX = stringArea.right;

		RectF fillRect = new RectF();
		final float highlightHalfSize = stringRadius / 4.0f;

		RectF rounded = new RectF();

		for (int stringIdx = 0; stringIdx < stringTotal; stringIdx++) {

			// Strings outside the visible range get their animation, glide and ownership state
			// reset, and any pointer slot on them cleared, so a string scrolled out carries no
			// state back in.
			if (stringIdx < firstString || stringIdx > lastString) {
				flashCountdown[stringIdx] = 0;
				historyCount[stringIdx] = 0;
				flashFrames[stringIdx] = 0;
				stringHeld[stringIdx] = false;
				stringDecayingFlags[stringIdx] = false;
				flashActive[stringIdx] = false;
				stringOwner[stringIdx] = -1;
				for (int touchIdx = 0; touchIdx < maxTouchSlots; touchIdx++) {
					if (touchString[touchIdx] == stringIdx) {
						clearTouch(touchIdx);
					}
				}
				continue;

			}

			final float lineY = stringY[stringIdx];

			// Short grey vertical marks at fixed x 170, 190, 240 and 260, from the highlight
			// height down to 3 px above the string.
			labelPaint.setARGB(255, 64, 64, 64);
			canvas.drawLine(170f, lineY - highlightHalfSize, 170f, lineY
					- 3.0f, labelPaint);
			canvas.drawLine(190f, lineY - highlightHalfSize, 190f, lineY
					- 3.0f, labelPaint);

			canvas.drawLine(240f, lineY - highlightHalfSize, 240f, lineY
					- 3.0f, labelPaint);
			canvas.drawLine(260f, lineY - highlightHalfSize, 260f, lineY
					- 3.0f, labelPaint);

			// 琴弦抖动:
			int stringOffsetY = 0;
			// Shake: the toggle flips every frame and the amplitude drops on every second one,
			// e.g. from 4 the offsets run -4, +3, -3, +2, -2, +1, -1, 0.
			if (flashFrames[stringIdx] > 0) {
				flashToggle[stringIdx] = !flashToggle[stringIdx];
				if (flashToggle[stringIdx]) {
					flashFrames[stringIdx]--;
				}

				stringOffsetY = flashToggle[stringIdx] ? flashFrames[stringIdx]
						: -flashFrames[stringIdx];
			}

			stringPaint.setStrokeWidth(5.0f);
			stringPaint.setAlpha(250);
			// Strings 3, 8, 13 and 18 get the accent colour; the rest are near white.
			if (stringIdx % 5 == 3) {
				stringPaint.setARGB(250, 115, 214, 223);
			} else {
				stringPaint.setARGB(250, 255, 253, 251);
			}
			canvas.drawLine(stringStartX, lineY + stringOffsetY,
					stringEndX, lineY + stringOffsetY, stringPaint);

			if (stringIdx % 5 == 3) {
				stringPaint.setARGB(250, 115, 214, 223);
				historyPaint.setARGB(250, 115, 214, 223);
			} else {
				stringPaint.setARGB(250, 216, 216, 216);
				historyPaint.setARGB(250, 216, 216, 216);
			}

			if (stringDecayingFlags[stringIdx] || historyCount[stringIdx] > 0) {
				RectF historyRect = new RectF();
				final int historyTotal = historyCount[stringIdx];
				for (int i = 0; i < historyTotal; i++) {
					final float historyX = stringHistory[stringIdx][i];
					// Trail height scales with distance from stringX: right of it, relative to the
					// span up to the right edge; left of it, relative to the span back to the
					// press zone end at pressOffset + 124.
					final float leftGap = historyX - stringX[stringIdx];
					float ratio;
					if (leftGap > 0.0f) {
						ratio = leftGap
								/ (float) (stringArea.right - 4 - stringX[stringIdx]);
					} else {
						ratio = -leftGap
								/ (float) (stringX[stringIdx] - (pressOffset[stringIdx] + 124));
					}
					// e.g. ratio 0.5 with stringRadius 10 gives distance 10 and a half-height of 4
					// px around the string.
					float distance = ratio * (stringRadius * 2);
					final float yOffset = distance - 6.0f;

					// Older points are fainter: index 0 gets the minimum and alpha rises toward
					// the newest point.
					final int alpha = i * 150 / historyTotal + historyMinAlpha;
					historyPaint.setAlpha(alpha);

					historyRect.set(historyX - 6.0f, lineY - yOffset,
							historyX + 6.0f, yOffset + lineY);
					canvas.drawRoundRect(historyRect, 3.0f, 3.0f, historyPaint);
				}
			}

			if (stringIdx % 5 == 3) {
				highlightPaint.setARGB(250, 115, 214, 223);
				fillPaint.setARGB(250, 115, 214, 223);

			} else {
				highlightPaint.setARGB(250, 216, 192, 192);
				fillPaint.setARGB(250, 216, 192, 192);

			}

			// Integer math: stringRadius 10 gives a half-width of 15 and a half-height of 6 for
			// the flash.
			if (flashCountdown[stringIdx] > 0) {
				flashCountdown[stringIdx]--;

				float flashHalfW = stringRadius * 3 / 2;
				float flashHalfH = stringRadius * 2 / 3;
				fillRect.left = flashX[stringIdx] - flashHalfW;
				fillRect.right = flashHalfW + flashX[stringIdx];
				fillRect.top = lineY - flashHalfH;
				fillRect.bottom = lineY + flashHalfH;

				fillPaint.setAlpha(flashCountdown[stringIdx] * 255
						/ flashDurationFrames);
				canvas.drawRoundRect(fillRect, flashHalfH, flashHalfH, fillPaint);
				// After the flash, the press zone alpha follows the shake: 4 frames gives 4 * 107
				// / 4 + 128 = 235, and 0 gives 128.
				fillPaint.setAlpha(flashFrames[stringIdx] * 107
						/ maxPluckFrames + 128);
			} else {
				flashActive[stringIdx] = false;
				fillPaint.setAlpha(128);
			}

			// The press zone runs from x -20 to pressOffset + 120, so it visibly grows as the
			// finger presses right.
			rounded.top = lineY - stringRadius;
			rounded.bottom = stringRadius + lineY;
			rounded.left = -20;
			rounded.right = pressOffset[stringIdx] + pluckRange;
			canvas.drawRoundRect(rounded, 20.0f, stringRadius, fillPaint);
			labelPaint.setARGB(255, 255, 255, 255);
			drawStringLabels(canvas, lineY - 3.0f, stringIdx);

		}
	}

	/**
	 * Draws one numeral with dots spaced 4 px: below the digit when flipLabel is false, above it
	 * when true.
	 */
	private void drawNumberLabel(Canvas canvas, float baseX, float baseY,
			int digit, boolean flipLabel, int dots) {

		if (!flipLabel) {
			for (int i = 0; i < dots; i++) {
				canvas.drawPoint(baseX + 3f, baseY - 4f - (1 - i) * 4,
						labelPaint);
			}
		}

		final float digitY = baseY - 12f;
		canvas.drawText("" + digit, baseX, digitY, labelPaint);

		final float dotBaseY = digitY - 12f;

		if (flipLabel) {
			for (int i = 0; i < dots; i++) {
				canvas.drawPoint(baseX + 3f, dotBaseY - 2f - i * 4, labelPaint);
			}
		}
	}

	private void drawStringLabels(Canvas canvas, float baseY, int stringIdx) {
		// Digits cycle 1, 2, 3, 5, 6: 4 and 5 are bumped to 5 and 6, e.g. string 8 gives 8 % 5 + 1
		// = 4, shown as 5.
		int digit = stringIdx % 5 + 1;
		if (digit >= 4)
			digit += 1;
		boolean flipLabel;
		int dots;
		// Strings 0-4 get 2 dots below, 5-9 one, 10-14 none; strings 15-19 get one dot above and
		// 20 gets two.
		if (stringIdx < 15) {
			flipLabel = false;

			dots = 2 - stringIdx / 5;
		} else {
			flipLabel = true;
			dots = 1 + (stringIdx - 15) / 5;
		}

		labelPaint.setARGB(255, 255, 255, 255);
		drawNumberLabel(canvas, 126f, baseY, digit, flipLabel, dots);

		// Draws two more labels at x 176 and 246 for the next two digits; e.g. string 4 shows 6,
		// then 7, then 1 with one dot fewer after the wrap past 7.
		float labelX = 170f;
		for (int k = 0; k < 2; k++) {
			labelPaint.setARGB(255, 64, 64, 64);
			final int colorIdx = stringSoundLevel[stringIdx];
			digit++;
			if (digit > 7) {
				digit = 1;
				if (!flipLabel) {
					dots--;
					if (dots < 0) {
						flipLabel = true;
						dots += 2;
					}
				} else {
					dots++;
				}
			}

			// The first extra label turns green at sound level 2 and the second at level 4,
			// matching the full bends in updateStringSound.
			if (colorIdx == 2 && k == 0) {
				labelPaint.setARGB(255, 0, 255, 0);
			}

			if (colorIdx == 4 && k == 1) {
				labelPaint.setARGB(255, 0, 255, 0);
			}

			drawNumberLabel(canvas, labelX + ((k == 1) ? 70f : 0) + 6f, baseY,
					digit, flipLabel, dots);
		}
	}

	/** 显示警告窗口 */
	void showAlert(String title, String message) {
		// 创建对话框创建器
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setIcon(R.drawable.dlgtitle); // 设置图标
		builder.setTitle(title); // 设置对话框标题
		builder.setMessage(message); // 设置对话框消息
		// 设置取消按钮及单击处理方法
		builder.setNegativeButton(R.string.alert_dialog_cancel, new NoOpDialogClickListener(this));
		// 创建对话框
		builder.create();
		builder.show();
	}

	/**
	 * Moves stringArea's top below the bar or to 0 and re-lays out the strings for the new height.
	 */
	private void setButtonBarVisible(boolean visible) {
		if (visible) {
			stringArea.top = buttonBarRect.bottom + 1;
		} else {
			stringArea.top = 0;
		}

		buttonBarVisible = visible;
		updateLayout(stringCount, firstString);
	}

	/**
	 * Strict inequalities: points on a rectangle's edge count as outside, unlike Rect.contains,
	 * which includes the left and top edges.
	 */
	private static boolean contains(int x, int y, Rect rect) {
		return (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom);
	}

	/**
	 * Every playback rate passes through here, so keyIndex transposes all notes together.
	 */
	private float keyRate(float value) {
		return userReg.gzFunc_GetZhuanDiaoSndRate(value, keyIndex);
	}

	private static FilenameFilter suffixFilter(final String suffix) {
		return new SuffixFilenameFilter(suffix);
	}

	/**
	 * Besides the paints, allocates stringY, stringRects and the hold and flash arrays, so it must
	 * run before anything indexes them, including its own updateLayout call.
	 */
	private void initPaints() {
		stringPaint = new Paint();
		stringPaint.setAntiAlias(true);
		stringPaint.setStrokeWidth(5.0f);

		stringY = new int[stringTotal];
		stringRects = new Rect[stringTotal];
		stringHeld = new boolean[stringTotal];
		stringHeldBy = new int[stringTotal];

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		for (int soundIdx = 0; soundIdx < stringTotal; soundIdx++) {

			stringRects[soundIdx] = new Rect();// 每根琴弦的矩形区
			stringHeld[soundIdx] = false;
			stringHeldBy[soundIdx] = -1;
		}

		updateLayout(stringCount, firstString);

		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setARGB(255, 0, 255, 255);
		highlightPaint.setAlpha(128);
		highlightPaint.setStyle(Paint.Style.STROKE);

		flashFrames = new int[stringTotal];
		flashToggle = new boolean[stringTotal];
		flashX = new int[stringTotal];
		flashCountdown = new int[stringTotal];
		flashActive = new boolean[stringTotal];

		for (int soundIdx = 0; soundIdx < stringTotal; soundIdx++) {
			flashFrames[soundIdx] = 0;
			flashToggle[soundIdx] = true;
			flashX[soundIdx] = 0;
			flashCountdown[soundIdx] = 0;
			flashActive[soundIdx] = false;
		}

		fretPending = false;
		drawTickPending = false;
		glidePending = false;
	}

	/**
	 * Places every string, visible or not, at y positions relative to firstString, so hidden
	 * strings fall above or below stringArea and stringAt skips them.
	 */
	private void updateLayout(int totalStrings, int firstStringIdx) {
		stringCount = totalStrings;
		// stringCount is clamped to minStringCount, while spacing and the range below use the
		// totalStrings argument as given.
		if (stringCount < minStringCount) {
			stringCount = minStringCount;
		}

		// 计算间距:
		stringSpacing = (float) stringArea.height() / totalStrings;
		// e.g. a 700 px area with 14 strings gives spacing 50, half 25 and stringRadius 23.
		final float halfSpacing = stringSpacing / 2.0f;

		stringRadius = (int) halfSpacing - 2;

		if (firstStringIdx < 0) {
			firstStringIdx = 0;
		}

		// 计算每个线顶点的位置(top和bottom):
		final int baseY = stringArea.top;
		// Centres the strings in the area, using the pixels lost when the spacing is truncated.
		final int startY = (stringArea.height() - (int) (totalStrings * stringSpacing)) / 2 + baseY;

		firstString = firstStringIdx;
		lastString = firstString + totalStrings - 1;
		// Shifts the range back when it would pass string 20, e.g. first 10 with 14 strings
		// becomes 7..20.
		if (firstStringIdx + totalStrings >= stringTotal) {
			firstString = stringTotal - totalStrings;

			lastString = stringTotal - 1;
		}

		if (firstString < 0)
			firstString = 0;
		if (lastString >= stringTotal)
			lastString = stringTotal - 1;

		for (int i = 0; i < stringTotal; i++) {
			stringRects[i].left = stringArea.left;

			stringRects[i].right = stringArea.right;
		}

		for (int stringIdx = 0; stringIdx < stringTotal; stringIdx++) {

			// Each string's centre is half a spacing below its rectangle's top.
			stringY[stringIdx] = (int) ((stringIdx - firstString) * stringSpacing + halfSpacing)
					+ startY;
			stringRects[stringIdx].top = (int) ((stringIdx - firstString) * stringSpacing)
					+ startY;
			stringRects[stringIdx].bottom = stringRects[stringIdx].top
					+ (int) stringSpacing - 1;
		}
	}

	/**
	 * Does nothing unless recording; otherwise appends one event to the parallel record arrays
	 * with the time since the previous event.
	 */
	private void recordEvent(int type, int pointer, int xPos, int stringIdx) {
		if (!recording)
			return;

		// 出错提示:
		if (recordCount >= maxRecordCount) {
			this.recording = false;
			this.showAlert("温馨提示", "记录数据满,记录功能已经停止!");
			return;
		}

		float xFrac;
		// e.g. a type 1 event at x 70 stores 0.5, and a type 4 event at x 400 on an 800 px wide
		// area also stores 0.5.
		if (type < 3) {
			xFrac = (float) xPos / maxPressOffset;
		} else {
			xFrac = (float) xPos / (float) stringArea.width();
		}

		recordType[recordCount] = type;
		recordPointer[recordCount] = pointer;
		recordFrac[recordCount] = xFrac;
		recordStringIdx[recordCount] = stringIdx;
		// The first event starts the clock with a delta of 0.
		if (recordCount == 0) {
			lastRecordTime = SystemClock.uptimeMillis();
			recordDelta[recordCount] = 0;
		} else {
			long nowTime = SystemClock.uptimeMillis();

			// 计时溢出时:
			if (nowTime < lastRecordTime) {
				recordDelta[recordCount] = Integer.MAX_VALUE - lastRecordTime
						+ nowTime;
			} else {
				recordDelta[recordCount] = nowTime - lastRecordTime;
			}

			lastRecordTime = nowTime;
		}

		recordCount++;
	}

	/**
	 * Draws the slider panel with one line per string in 21 rows from sliderTop and, over them,
	 * the translucent green window for the visible rows.
	 */
	private void drawSlider(Canvas canvas) {
		if (!sliderVisible)
			return;

		RectF sliderAreaF = new RectF();
		sliderAreaF.set(sliderArea);

		sliderPaint.setAlpha(255);
		sliderPaint.setStrokeWidth(6.0f);
		sliderPaint.setARGB(255, 12, 12, 12);
		canvas.drawRoundRect(sliderAreaF, 10, 10, sliderPaint);

		// The panel is first filled dark, then outlined; the style is set back to FILL at the end
		// so the next frame fills again.
		sliderPaint.setStyle(Paint.Style.STROKE);
		sliderPaint.setARGB(255, 192, 192, 192);
		canvas.drawRoundRect(sliderAreaF, 10, 10, sliderPaint);

		final float sliderLeft = sliderRect.left + 3;
		final float sliderRight = sliderRect.right - 3;

		for (int stringIdx = 0; stringIdx < stringTotal; stringIdx++) {
			if (stringIdx % 5 == 3) {
				sliderPaint.setARGB(250, 115, 214, 223);
			} else {
				sliderPaint.setARGB(250, 255, 253, 251);
			}

			// Row centre for string i, e.g. row height 19 puts string 7 at sliderTop + 142.
			final float sliderY = sliderTop + sliderRowHeight * stringIdx
					+ sliderRowHeight / 2;
			canvas.drawLine(sliderLeft, sliderY, sliderRight, sliderY,
					sliderPaint);
		}

		sliderPaint.setStyle(Paint.Style.FILL);
		sliderPaint.setStrokeWidth(2.0f);

		sliderAreaF.set(sliderRect);

		sliderPaint.setARGB(255, 0, 253, 0);
		sliderPaint.setAlpha(126);
		canvas.drawRoundRect(sliderAreaF, 10, 10, sliderPaint);
	}

	/**
	 * Returns the visible string whose rectangle strictly contains the point, or -1.
	 */
	private int stringAt(int x, int y) {
		for (int stringIdx = firstString; stringIdx <= lastString; stringIdx++) {
			if (contains(x, y, stringRects[stringIdx]))
				return stringIdx;
		}

		return -1;
	}

	private void initStrings() {
		stringPressed = new boolean[stringTotal];
		pressOffset = new int[stringTotal];
		stringSoundLevel = new int[stringTotal];
		stringSoundFrac = new float[stringTotal];
		pressStartX = new int[stringTotal];
		stringPointer = new int[stringTotal];
		playingStreamIds = new int[maxSoundSlots];
		playingStringIds = new int[maxSoundSlots];

		for (int stringIdx = 0; stringIdx < stringTotal; stringIdx++) {
			stringPressed[stringIdx] = false;
			pressStartX[stringIdx] = 0;
			pressOffset[stringIdx] = 0;
			stringPointer[stringIdx] = -1;
			stringSoundLevel[stringIdx] = 0;
			stringSoundFrac[stringIdx] = 0.0f;
		}

		nextSlot = 0;
		for (int i = 0; i < maxSoundSlots; i++) {
			playingStreamIds[i] = 0;
			playingStringIds[i] = 0;
		}
	}

	/**
	 * Draws the bar background stretched to stringArea's right edge, a rounded frame, the slot 0
	 * icon at a fixed 40 px square, and slots 1 to 5 with their pressed or normal icons.
	 */
	private void drawButtonBar(Canvas canvas) {
		Rect srcRect = new Rect(0, 0, 128, 128);

		Rect srcRect2 = new Rect(0, 0, buttonBackground.getWidth(),
				buttonBackground.getHeight());
		Rect dstRect2 = new Rect(buttonBarRect);
		dstRect2.right = stringArea.right;

		buttonPaint.setAlpha(60);

		canvas.drawBitmap(buttonBackground, srcRect2, dstRect2, buttonPaint);

		RectF roundRect = new RectF();

		roundRect.left = -16;
		roundRect.top = 0;
		roundRect.right = buttonRects[0].right;
		roundRect.bottom = buttonBarRect.bottom;
		buttonPaint.setARGB(250, 255, 253, 251);
		buttonPaint.setAlpha(128);
		canvas.drawRoundRect(roundRect, 8, 8, buttonPaint);

		buttonPaint.setStyle(Paint.Style.STROKE);
		roundRect.top = 1;
		roundRect.right = buttonBarRect.right + buttonSize;
		canvas.drawRoundRect(roundRect, 4, 4, buttonPaint);

		srcRect.right = buttonIcons[0].getWidth();
		srcRect.bottom = buttonIcons[0].getHeight();
		dstRect2.set(8, 8, 48, 48);
		canvas.drawBitmap(buttonIconsActive[0], srcRect, dstRect2, buttonPaint);

		buttonPaint.setStyle(Paint.Style.FILL);
		dstRect2.set(buttonBarRect);

		buttonPaint.setAlpha(128);
		// Slot 6 is never drawn, so it has no visible icon although it has a rectangle.
		for (int i = 1; i < buttonCount - 1; i++) {
			if (!buttonPressed[i]) {
				srcRect.right = buttonIcons[i].getWidth();
				srcRect.bottom = buttonIcons[i].getHeight();
				canvas.drawBitmap(buttonIcons[i], srcRect, buttonRects[i],
						buttonPaint);
			} else {
				srcRect.right = buttonIconsActive[i].getWidth();
				srcRect.bottom = buttonIconsActive[i].getHeight();
				canvas.drawBitmap(buttonIconsActive[i], srcRect, buttonRects[i],
						buttonPaint);
			}
		}
	}

	private boolean saveRecord(String checkFileName) {
		// 出错提示:
		if (!this.storageReady){
			showAlert("保存文件错误","SD不存在,或保存目录没有创建!");
			return false;
		}

		// A name with a dot keeps only the text before its first dot, and every name gets ".gzr"
		// appended, so a name starting with a dot reaches the empty-name alert.
		int pos = checkFileName.indexOf('.');
		if (pos >= 0) {
			checkFileName = checkFileName.substring(0, pos);
		}

		if (checkFileName.isEmpty()) {
			this.showAlert("保存文件错误","输入的文件名不能为空!");
			return false;
		}

		// Lines are 'first,count,' and then 'type,pointer,frac,string,delta' per event, the format
		// loadRecord parses.
		File file = new File(recordPath + "/" + checkFileName + ".gzr");
		OutputStreamWriter outDest = null;
		try {
			if (!file.exists()) { // 文件不存在
				file.createNewFile();
			}

			// Written anew: saving under an existing name replaces the old content.
			FileOutputStream destination = new FileOutputStream(file);
			outDest = new OutputStreamWriter(
					destination, "utf-8");

			// The header stores the saved view range, not the one shown now.
			String strBuff = Integer.toString(savedFirstString);
			outDest.write(strBuff + "," + savedStringCount + "," + "\n");

			for (int i = 0; i < recordCount; i++) {
				// 记录数据:
				strBuff = Integer.toString(recordType[i]);
				outDest.write(strBuff + "," + recordPointer[i] + ","
						+ recordFrac[i] + "," + recordStringIdx[i] + ","
						+ recordDelta[i] + "\n");
			}

			outDest.flush(); // 刷新缓存的数据到SD卡中
			outDest.close(); // 关闭文件流

			return true;
		} catch (Exception ex) {
			showAlert("保存文件错误", "写入记录文件失败!");
			return false;
		} finally {
			closeStream(outDest);
		}
	}

	private void initTouch() {
		touchActive = new boolean[maxTouchSlots];
		touchString = new int[maxTouchSlots];
		touchStartedInZone = new boolean[maxTouchSlots];
		touchSliding = new boolean[maxTouchSlots];
		touchLastX = new int[maxTouchSlots];
		touchLastY = new int[maxTouchSlots];
		lastMoveX = new int[maxTouchSlots];
		lastMoveY = new int[maxTouchSlots];

		touchOnMenu = false;
		touchOnToggle = false;

		for (int touchIdx = 0; touchIdx < maxTouchSlots; touchIdx++) {
			touchActive[touchIdx] = false;
			touchString[touchIdx] = 0;
			touchStartedInZone[touchIdx] = false;
			touchSliding[touchIdx] = false;
			touchLastX[touchIdx] = 0;
			touchLastY[touchIdx] = 0;
			lastMoveX[touchIdx] = 0;
			lastMoveY[touchIdx] = 0;
		}
	}

	/**
	 * Allocates the trail and glide arrays; glideDelayMs is derived from baseDelay here, so
	 * baseDelay must be set first.
	 */
	private void initHistory() {
		stringHistory = new int[stringTotal][historyLength];
		historyReset = new boolean[stringTotal];
		historyCount = new int[stringTotal];
		touchDownX = new int[maxTouchSlots];
		anchorX = new int[stringTotal];
		lastPosition = new int[stringTotal];
		stringOwner = new int[stringTotal];
		stringOwnerAlt = new int[stringTotal];

		historyPaint = new Paint();
		historyPaint.setStyle(Paint.Style.FILL);
		historyPaint.setAntiAlias(true);
		historyPaint.setAlpha(historyMinAlpha);

		stringDecayingFlags = new boolean[stringTotal];
		glideFurthestX = new int[stringTotal];
		glideTurnedBack = new boolean[stringTotal];
		glideRight = new boolean[stringTotal];
		decayRate = new float[stringTotal];
		stringX = new int[stringTotal];
		glideFrames = glideFrameCount;

		for (int stringIdx = 0; stringIdx < stringTotal; stringIdx++) {
			for (int i = 0; i < historyLength; i++) {
				stringHistory[stringIdx][i] = 0;
			}

			historyReset[stringIdx] = false;
			historyCount[stringIdx] = 0;
			anchorX[stringIdx] = 0;
			stringDecayingFlags[stringIdx] = false;
			lastPosition[stringIdx] = 0;
			stringOwner[stringIdx] = -1;
			stringOwnerAlt[stringIdx] = -1;

			decayRate[stringIdx] = 1.0f;
			stringX[stringIdx] = 0;
			glideFurthestX[stringIdx] = 0;
			glideTurnedBack[stringIdx] = false;
			glideRight[stringIdx] = false;
		}

		for (int touchIdx = 0; touchIdx < maxTouchSlots; touchIdx++) {
			touchDownX[touchIdx] = 0;
		}

		glideDelayMs = (long) (baseDelay / 16.0f);
	}

	/**
	 * Maps a pointer to a slot through userReg's gzFunc_FindPtIdx; a negative result means
	 * untracked and the callers skip the pointer.
	 */
	private int pointerIndex(int pointerId) {
		return this.userReg.gzFunc_FindPtIdx(pointerId);
	}

	/**
	 * Lays out 21 equal rows in the inset area and places the window over firstString..lastString,
	 * so it must run after any layout change.
	 */
	private void initSlider() {
		sliderPaint = new Paint();
		sliderPaint.setAntiAlias(true);
		sliderRect = new Rect();

		sliderRect.left = sliderArea.left + sliderInset;
		sliderRect.top = sliderArea.top + sliderInset;
		sliderRect.right = sliderArea.right - sliderInset;
		sliderRect.bottom = sliderArea.bottom - sliderInset;

		this.sliderDragging = false;

		// e.g. a 400 px tall area gives rows of 19 px and 1 px of slack, half of which goes above.
		final int rowHeight = sliderRect.height() / stringTotal;
		sliderTop = (sliderRect.height() - rowHeight * stringTotal) / 2
				+ sliderRect.top;
		sliderRowHeight = rowHeight;

		// For strings 7..20 and rows of 19 px, the window spans sliderTop + 130 to sliderTop +
		// 402.
		sliderRect.top = sliderTop + sliderRowHeight * firstString - 3;
		sliderRect.bottom = sliderTop + sliderRowHeight * (lastString + 1) + 3;
	}

	/**
	 * Resets a pointer slot to inactive; slots outside 0..9 are ignored.
	 */
	private void clearTouch(int pointerId) {
		if (pointerId < 0 || pointerId >= maxTouchSlots)
			return;

		touchActive[pointerId] = false;
		touchString[pointerId] = 0;
		touchStartedInZone[pointerId] = false;
		touchSliding[pointerId] = false;
		touchLastX[pointerId] = 0;
		touchLastY[pointerId] = 0;
	}

	/**
	 * The file holds seven fields separated by ':', in the order saveConfig writes them: volume,
	 * brightness, string count, background index, first string, key index and button bar flag.
	 * The last field runs to the end of the data. A missing separator or a parse error returns
	 * false.
	 */
	private boolean loadConfig() {
		String rawData;
		try {
			FileInputStream inputStream = context
					.openFileInput(this.configFileName);

			// available() is taken as the file size, and the whole file is read in one call.
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			// 读取数据
			inputStream.read(buffer);
			rawData = new String(buffer);
			inputStream.close();

			int pos = 0;
			String token;
			int sepPos;

			float newVolume;
			float newBrightness;
			int newStringCount;
			int newBackgroundIdx;

			sepPos = rawData.indexOf(":", pos);
			if (sepPos < 0)
				return false;
			token = rawData.substring(pos, sepPos);
			newVolume = Float.parseFloat(token);
			pos = sepPos + 1;

			sepPos = rawData.indexOf(":", pos);
			if (sepPos < 0)
				return false;
			token = rawData.substring(pos, sepPos);
			newBrightness = Float.parseFloat(token);
			pos = sepPos + 1;

			sepPos = rawData.indexOf(":", pos);
			if (sepPos < 0)
				return false;
			token = rawData.substring(pos, sepPos);
			newStringCount = Integer.parseInt(token);
			pos = sepPos + 1;

			sepPos = rawData.indexOf(":", pos);
			if (sepPos < 0)
				return false;
			token = rawData.substring(pos, sepPos);
			newBackgroundIdx = Integer.parseInt(token);
			pos = sepPos + 1;

			sepPos = rawData.indexOf(":", pos);
			if (sepPos < 0)
				return false;
			token = rawData.substring(pos, sepPos);
			// firstString and keyIndex are written straight into the fields while parsing.
			// Volume, brightness, count and background are applied only after all seven fields
			// parse. A failure after this point leaves these two changed and the other four
			// untouched.
			firstString = Integer.parseInt(token);
			pos = sepPos + 1;

			sepPos = rawData.indexOf(":", pos);
			if (sepPos < 0)
				return false;
			token = rawData.substring(pos, sepPos);
			keyIndex = Integer.parseInt(token);
			pos = sepPos + 1;

			token = rawData.substring(pos);
			buttonBarVisible = Boolean.parseBoolean(token);

			volume = newVolume;
			brightness = newBrightness;
			stringCount = newStringCount;
			backgroundIndex = newBackgroundIdx;

			// The four deferred values are clamped only after all seven fields parsed.
			if (volume < 0)
				volume = 0;
			if (volume > 1.0f)
				volume = 1.0f;
			if (brightness < 0)
				brightness = 0;
			if (brightness > 1.0f)
				brightness = 1.0f;
			if (stringCount < minStringCount)
				stringCount = minStringCount;
			if (stringCount > stringTotal)
				stringCount = stringTotal;
			if (backgroundIndex < 0)
				backgroundIndex = 0;
			if (backgroundIndex > 9)
				backgroundIndex = 9;

			if (firstString < 0)
				firstString = 0;
			// e.g. with 14 strings, firstString is clamped to at most 21 - 14 - 1 = 6.
			if (firstString > stringTotal - stringCount - 1)
				firstString = stringTotal - stringCount - 1;

			if (keyIndex < 0) {
				keyIndex = 0;
			}
			if (keyIndex > keyCount - 1) {
				keyIndex = keyCount - 1;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Turns the level set by updateStringSound into a playback rate. Level 1 blends 1.0 toward the
	 * first value from gzFunc_GetSndValue, and level 3 blends the first value toward the second.
	 * Levels 2 and 4 use those values unchanged. Every result, level 0 included, passes through
	 * keyRate with the current keyIndex.
	 */
	private float soundRate(int stringIdx) {
		final int soundLevel = this.stringSoundLevel[stringIdx];
		final float soundFrac = this.stringSoundFrac[stringIdx];

		float value = 1.0f;
		switch (soundLevel) {
		case 0:
			return keyRate(1.0f);

		case 1:
			// e.g. frac 0.5 with a first value V gives (1 + V) / 2.
			value = value * (1.f - soundFrac)
					+ this.userReg.gzFunc_GetSndValue(stringIdx, 1)
					* soundFrac;
			break;

		case 2:
			value = this.userReg.gzFunc_GetSndValue(stringIdx, 1);
			break;

		case 3:
			value = (1.f - soundFrac)
					* this.userReg.gzFunc_GetSndValue(stringIdx, 1)
					+ this.userReg.gzFunc_GetSndValue(stringIdx, 2)
					* soundFrac;
			break;

		case 4:
			value = this.userReg.gzFunc_GetSndValue(stringIdx, 2);
			break;

		default:
			break;
		}

		return keyRate(value);
	}

	/**
	 * Writes the seven fields in loadConfig's order, e.g. '0.8:0.5:14:2:7:2:true'; MODE_PRIVATE
	 * replaces the previous file, and any failure returns false without an alert.
	 */
	private boolean saveConfig() {
		String rawData = "";

		rawData = rawData + volume + ":";
		rawData = rawData + brightness + ":";
		rawData = rawData + stringCount + ":";
		rawData = rawData + backgroundIndex + ":";
		rawData = rawData + firstString + ":";
		rawData = rawData + keyIndex + ":";
		rawData = rawData + buttonBarVisible;

		FileOutputStream outputStream = null;

		try {
			outputStream = this.context.openFileOutput(this.configFileName,
					Context.MODE_PRIVATE);
			outputStream.write(rawData.getBytes());
			outputStream.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Slot 0 sits at x 0..56, then a 28 px gap, so slot 1 covers 84..140, slot 2 140..196, and so
	 * on.
	 */
	private void initButtons() {
		buttonBarRect = new Rect(0, 0, screenWidth - 1 - buttonSize,
				buttonSize);
		buttonBarVisible = true;
		touchOnButtonBar = false;

		buttonIconsActive = new Bitmap[buttonCount];
		buttonIcons = new Bitmap[buttonCount];
		buttonRects = new Rect[buttonCount];
		buttonPressed = new boolean[buttonCount];

		buttonPaint = new Paint();
		buttonPaint.setAntiAlias(true);
		buttonPaint.setAlpha(128);

		buttonIcons[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mmret);
		buttonIcons[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb010);
		buttonIcons[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb030);
		buttonIcons[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb040);
		buttonIcons[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb050);
		buttonIcons[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb060);
		buttonIcons[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb070);

		buttonIconsActive[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mmret);

		buttonIconsActive[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb011);
		buttonIconsActive[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb031);
		buttonIconsActive[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb041);

		buttonIconsActive[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb051);
		buttonIconsActive[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb060);
		buttonIconsActive[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.mb070);

		buttonBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.btnbkimg);

		int buttonLeft = 0;
		for (int i = 0; i < buttonCount; i++) {
			buttonRects[i] = new Rect(buttonLeft, buttonBarRect.top, buttonLeft
					+ buttonSize, buttonBarRect.bottom);

			buttonPressed[i] = false;

			if (i == 0) {
				buttonLeft += buttonSize + 28;
			} else {
				buttonLeft += buttonSize;
			}
		}

		// Slot 0 starts pressed, so its icon shows in its active state.
		buttonPressed[0] = true;
	}

	/**
	 * Unregistered: recording is forced off, the buffer emptied and the banner shown. Registered:
	 * playback is stopped first if on, starting clears the buffer, and stopping with events opens
	 * InputFileNameActivity with request code 0xDD.
	 */
	private void onRecordToggle() {
		buttonPressed[3] = !buttonPressed[3];

		recording = buttonPressed[3];

		if (!userReg.isRegistered()) {
			buttonPressed[3] = false;
			recording = false;
			recordCount = 0;
			showUnregistered();

		} else {
			// togglePlay turns slot 2 off here, which also stops any playback.
			if (buttonPressed[2]) {
				togglePlay();
			}

			if (!recording) { // 停止录制,输入文件名保存:
				if (recordCount>0) {
					Intent intent = new Intent(context, InputFileNameActivity.class);
					MainActivity activity = (MainActivity) this.context;

					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivityForResult(intent, 0xDD);
				}

			} else { // 开始录制,清空原有记录:
				// recordCount is reset on each start, so a new recording replaces the unsaved one.
				recordCount = 0;

			}

		}

	}

	/** 音乐播放按钮,单击事件处理函数 */
	private void onMusicToggle() {
		buttonPressed[4] = !buttonPressed[4];

		// Turning on needs registration and the download directory; the picker lists mp3 names cut
		// at their first dot and SoundFileDialogClickListener handles a pick. Turning off pauses
		// the player if it is playing.
		if (buttonPressed[4]) {
			if (!userReg.isRegistered()) {
				buttonPressed[4] = false;
				this.showUnregistered();

			} else {
				if (kugouExists) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this.context);
					builder.setIcon(R.drawable.dlgtitle); // 设置图标
					builder.setTitle("请选择要播放的音乐:"); // 设置标题
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							this.context,
							android.R.layout.simple_dropdown_item_1line);

					// 获取音乐名字集合
					if (musicDir == null) {
						// The directory object is created once and reused for later listings.
						musicDir = new File(kugouPath);
					}
					musicFiles = musicDir.listFiles(suffixFilter(".mp3"));

					for (int i = 0; i < musicFiles.length; i++) {
						String fileAttr = musicFiles[i].getName();
						int pos = fileAttr.indexOf('.');
						if (pos >= 0) {
							fileAttr = fileAttr.substring(0, pos);
						}
						adapter.add(fileAttr);
					}

					// The listener gets this view so it can work with musicFiles and the player.
					builder.setAdapter(adapter, new SoundFileDialogClickListener(this));

					builder.setNegativeButton(R.string.alert_dialog_cancel,
							new CancelSoundDialogClickListener(this));
					builder.create();
					builder.show();

				} else {
					showAlert("读取错误",
							"SD卡不存在,或没有找到伴奏文件的目录.\n请下载 酷狗 下载mp3文件!");
					buttonPressed[4] = false;

				}
			}

		} else {
			// The player is paused, not released, so playback can continue from the same position.
			try {
				if (this.musicPlaying) {
					if (musicPlayer != null) {
						musicPlayer.pause();
					}
					this.musicPlaying = false;
				}

			} catch (Exception ex) {
				this.showAlert("错误", "停止伴奏播放发生错误!");
			}
		}

	}

	/** 伴奏开始播放后:按当前音量播放,并标记为正在播放 */
	final void onMusicStarted() {
		// Applies the current volume to both channels of the accompaniment.
		musicPlayer.setVolume(volume, volume);
		musicPlaying = true;
	}

	/**
	 * Allocates the 50000-entry record arrays and snapshots the current range as the saved one, so
	 * it must follow loadConfig and initPaints.
	 */
	private void initRecording() {
		recordType = new int[maxRecordCount];
		recordPointer = new int[maxRecordCount];
		recordFrac = new float[maxRecordCount];
		recordStringIdx = new int[maxRecordCount];

		recordDelta = new long[maxRecordCount];

		recordFileName = "";
		recordLoaded = false;
		recording = false;

		for (int i = 0; i < maxRecordCount; i++) {
			recordType[i] = 0;
			recordPointer[i] = 0;
			recordFrac[i] = 0.0f;
			recordStringIdx[i] = 0;
			recordDelta[i] = 0;
		}

		recordCount = 0;
		playIndex = 0;
		playbackPending = false;
		playbackDelay = 100; // 回放的初始延时(毫秒)
		// These become the header of the next saved recording unless changed by the settings
		// result or loadRecord.
		savedFirstString = firstString;
		savedStringCount = stringCount;
	}

	void stopPlayback() {
		this.playbackHandler.removeCallbacks(playbackRunnable);
		this.playbackPending = false;
	}

	private void showUnregistered() {
		if (!userReg.isRegistered()) {
			showUnregMsg = true;
			// With 80 frames and the blink test in onDraw, the banner shows on 9 of every 20
			// frames for 4 cycles.
			unregCountdown = 80;
		}
	}

	/**
	 * Turning off stops playback and resets every string's press, glide and sound state and all
	 * pointer slots. Turning on needs registration, no active recording and a loaded record; it
	 * then restores the saved range and posts playbackRunnable after playbackDelay.
	 */
	final void togglePlay() {
		buttonPressed[2] = !buttonPressed[2];

		if (!buttonPressed[2]) {
			stopPlayback();

			for (int stringIdx = 0; stringIdx < stringTotal; stringIdx++) {
				stringPressed[stringIdx] = false;
				pressOffset[stringIdx] = 0;

				stringDecayingFlags[stringIdx] = false;
				glideTurnedBack[stringIdx] = false;

				flashActive[stringIdx] = false;
				stringOwner[stringIdx] = -1;
				stringSoundLevel[stringIdx] = 0;
				stringSoundFrac[stringIdx] = 0.0f;
			}
			for (int i = 0; i < maxTouchSlots; i++) {
				clearTouch(i);
			}

		} else {
			if (!userReg.isRegistered()) {
				buttonPressed[2] = false;
				this.showUnregistered();
			} else {
				// An active recording is stopped instead, and playback is left off.
				if (buttonPressed[3]) {
					onRecordToggle();
					buttonPressed[2] = false;

				} else if (!recordLoaded) {
					showAlert("播放错误", "请先选择记录文件!");
					buttonPressed[2] = false;
				} else {
					playIndex = 0;
					stringCount = savedStringCount;
					firstString = savedFirstString;

					stopPlayback();

					// stopPlayback has just cleared the flag, so a new playback run is posted from
					// index 0.
					if (!playbackPending) {
						playbackPending = true;
						playbackHandler.postDelayed(playbackRunnable,
								playbackDelay);
					}

				}
			}

		}
	}

	/**
	 * Appends x to the string's trail; when it holds 40 points, every point moves one place left,
	 * the oldest is lost and x goes last.
	 */
	public final void addHistory(int stringIdx, int touchX) {
		int count = historyCount[stringIdx];

		if (historyCount[stringIdx] >= historyLength) {
			for (int i = 1; i < count; i++) {
				stringHistory[stringIdx][i - 1] = stringHistory[stringIdx][i];
			}
			stringHistory[stringIdx][count - 1] = touchX;
		} else {
			stringHistory[stringIdx][count] = touchX;
			historyCount[stringIdx]++;
		}

		lastPosition[stringIdx] = touchX;
	}

	/**
	 * Hit-tests the visible strings; left of pressOffset + 120 starts a press, otherwise the point
	 * becomes the start of a pluck or glide and a type 3 event is logged.
	 */
	final void onStringDown(int pointerId, int touchX, int touchY) {
		int tappedString = stringAt(touchX, touchY);
		if (tappedString < 0)
			return;

		if (touchX < pressOffset[tappedString] + pluckRange) {
			pluckString(pointerId, tappedString, touchX, touchY);
		} else {
			// A string already gliding keeps its start point and owner; only the event is logged.
			if (!stringDecayingFlags[tappedString]) {
				touchDownX[pointerId] = touchX;
				stringX[tappedString] = touchX;
				setTouchState(pointerId, tappedString, false, true, touchX,
						touchY);
			}

			recordEvent(3, pointerId, touchX, tappedString);
		}
	}

	/**
	 * Starts a press: the string records its start x and pointer, the slot is marked as begun in
	 * the zone, and a type 0 event is logged.
	 */
	public final void pluckString(int pointerId, int stringIdx, int touchX,
			int touchY) {
		stringPressed[stringIdx] = true;
		pressStartX[stringIdx] = touchX;
		// A new press always starts at offset 0, sound level 0.
		pressOffset[stringIdx] = 0;
		updateStringSound(stringIdx);
		stringPointer[stringIdx] = pointerId;
		setTouchState(pointerId, stringIdx, true, false, touchX, touchY);
		stringBounds(stringIdx);
		recordEvent(0, pointerId, touchX, stringIdx);
	}

	/**
	 * Plays the string's sample at the rate from soundRate and the current volume, scaled by
	 * decayRate while gliding; returns false for an index outside 0..20 or when SoundPool gives
	 * stream 0.
	 */
	public final boolean playString(int stringIdx) {
		if (stringIdx < 0 || stringIdx >= stringTotal)
			return false;

		float rate;
		float soundValue = this.volume;
		// A shake already running keeps its phase; a new one starts with the toggle set.
		if (flashFrames[stringIdx] <= 0) {
			flashToggle[stringIdx] = true;
		}

		flashFrames[stringIdx] = maxPluckFrames;

		final int soundId = soundIds[stringIdx];
		rate = soundRate(stringIdx);

		if (stringDecayingFlags[stringIdx]) { // 淡出时减音量:
			float decRate = decayRate[stringIdx];
			soundValue *= decRate;
		}

		// Priority 1, no loop. The value from soundRate is passed as the playback rate, so
		// pressing a string changes pitch. decayRate scales the left and right volume only while
		// the string is gliding.
		final int streamId = soundPool.play(soundId, soundValue, soundValue, 1,
				0, rate);
		if (streamId != 0) {
			// When the new ID exceeds 10, the stream whose ID is ten lower is stopped.
			if (streamId > 10) {
				soundPool.stop(streamId - 10);
			}

			// The ring stores the last 10 streams and their strings, wrapping at maxSoundSlots;
			// updatePressure retunes from it.
			playingStreamIds[nextSlot] = streamId;
			playingStringIds[nextSlot] = stringIdx;
			nextSlot++;
			if (nextSlot >= maxSoundSlots)
				nextSlot = 0;
			return true;
		}

		return false;
	}

	/**
	 * Result 11 carries the settings screen's values as strings: volume and brightness as
	 * percentages, string count, background and key indexes. Result 12 is accepted without
	 * changes, and any other code returns false.
	 */
	public final boolean handleMainResult(int resultCode, Intent inputIntent) {
		boolean handlerOk = false;

		switch (resultCode) {
		case 11:
			Bundle bundle = inputIntent.getExtras();

			boolean changed = false;

			// e.g. "80" becomes 0.8.
			float newVolume = Integer.parseInt(
					bundle.getString("CurrentVolumn_Rst")) / 100f;

			if (newVolume != volume) {
				volume = newVolume;
				changed = true;
			}

			float newBrightness = Integer.parseInt(
					bundle.getString("ScreenBright_Rst")) / 100f;
			if (newBrightness != brightness) {
				brightness = newBrightness;
				this.applyBrightness(brightness);
				changed = true;
			}

			int newStringCount = Integer.parseInt(bundle
					.getString("XianViewCou_Rst"));

			// The saved range is updated too, so the next saved recording carries the new view,
			// and the slider is rebuilt for it.
			if (stringCount != newStringCount) {
				this.stringCount = newStringCount;

				savedFirstString = firstString;
				savedStringCount = stringCount;
				this.updateLayout(stringCount, firstString);
				this.initSlider();
				changed = true;
			}

			int newBackgroundIdx = Integer.parseInt(bundle
					.getString("BackgroundSelIdx_Rst"));
			if (this.backgroundIndex != newBackgroundIdx) {
				// useAlpha false leaves backgroundCache to be rebuilt by onDraw through
				// backgroundDirty.
				loadBackground(newBackgroundIdx, false);
				backgroundIndex = newBackgroundIdx;
				changed = true;
			}

			int newKeyIdx = Integer.parseInt(bundle
					.getString("ZhuanDiaoSel_Rst"));

			// A key change is applied only when registered. Otherwise the notice is shown and
			// the old index stays.
			if (this.keyIndex != newKeyIdx) {
				if (this.userReg.isRegistered()) {
					this.keyIndex = newKeyIdx;
					changed = true;
				} else {
					this.showUnregistered();
				}

			}

			// Settings are written only when something changed and the app is registered.
			if (changed && this.userReg.isRegistered()) {
				this.saveConfig();
			}

			handlerOk = true;
			break;

		case 12:
			handlerOk = true;
			break;
		}

		return handlerOk;
	}

	/**
	 * Parses the format saveRecord writes. A missing comma shows an alert and returns false; a
	 * number that fails to parse, or more lines than the arrays hold, reaches the catch and
	 * returns false without an alert. The arrays are overwritten line by line, but recordCount
	 * changes only on success.
	 */
	final boolean loadRecord(String checkFileName) {
		if (!storageReady){
			showAlert("读取文件错误", "SD不存在,或保存目录不存在!");
			return false;
		}

		File file = new File(checkFileName);
		BufferedReader sourceReader = null;
		try {
			if (!file.exists()) { // 文件不存在
				showAlert("读取文件错误", "SD不存在,或保存目录不存在!");
				return false;
			}

			InputStream source = new BufferedInputStream(new FileInputStream(
					file));
			sourceReader = new BufferedReader(
					new InputStreamReader(source, "UTF-8"));

			// An empty file has no header and gives zero events; the saved range is then
			// unchanged.
			String firstLine = sourceReader.readLine();
			if (firstLine != null) {
				int commaPos = firstLine.indexOf(',', 0);
				// A comma at position 0, meaning an empty field, also counts as a format error.
				if (commaPos <= 0) {
					showAlert("读取文件错误", "数据格式不正确!");
					return false;
				}

				savedFirstString = Integer.parseInt(firstLine.substring(0,
						commaPos));

				int prevComma = commaPos;
				commaPos = firstLine.indexOf(',', prevComma + 1);
				if (commaPos <= 0) {
					showAlert("读取文件错误", "数据格式不正确!");
					return false;
				}
				savedStringCount = Integer.parseInt(firstLine.substring(
						prevComma + 1, commaPos));
			}

			int loaded = 0;
			for (;; loaded++) {
				String nextLine = sourceReader.readLine();
				if (nextLine == null)
					break;

				int commaPos = nextLine.indexOf(',', 0);
				if (commaPos <= 0) {
					showAlert("读取文件错误", "数据格式不正确!");
					return false;
				}

				int typeValue = Integer.parseInt(nextLine.substring(0,
						commaPos));

				// Each later field starts one past the previous comma; the last field runs to the
				// end of the line.
				int prevComma = commaPos + 1;
				commaPos = nextLine.indexOf(',', prevComma);
				if (commaPos <= 0) {
					showAlert("读取文件错误", "数据格式不正确!");
					return false;
				}

				int pointerValue = Integer.parseInt(nextLine.substring(prevComma,
						commaPos));

				prevComma = commaPos + 1;
				commaPos = nextLine.indexOf(',', prevComma);
				if (commaPos <= 0) {
					showAlert("读取文件错误", "数据格式不正确!");
					return false;
				}

				float fracValue = Float.parseFloat(nextLine.substring(
						prevComma, commaPos));

				prevComma = commaPos + 1;
				commaPos = nextLine.indexOf(',', prevComma);
				if (commaPos <= 0) {
					showAlert("读取文件错误", "数据格式不正确!");
					return false;
				}

				int stringValue = Integer.parseInt(nextLine.substring(prevComma,
						commaPos));
				prevComma = commaPos + 1;

				long timeValue = Long.parseLong(nextLine.substring(prevComma));

				recordType[loaded] = typeValue;
				recordPointer[loaded] = pointerValue;
				recordFrac[loaded] = fracValue;
				recordStringIdx[loaded] = stringValue;
				recordDelta[loaded] = timeValue;

			}

			sourceReader.close();
			source.close();
			// playIndex is reset so playback starts from the first loaded event.
			recordCount = loaded;
			playIndex = 0;
			return true;

		} catch (Exception ex) {
			return false;
		} finally {
			closeStream(sourceReader);
		}
	}

	/** 关闭文件流:出错返回时也不留下打开的文件 */
	private static void closeStream(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException ex) {
		}
	}

	/**
	 * Drops the oldest trail point by shifting the rest left; does nothing when the trail is
	 * empty.
	 */
	public final void popHistory(int stringIdx) {
		int count = this.historyCount[stringIdx];

		if (count > 0) {
			for (int i = 1; i < count; i++) {
				this.stringHistory[stringIdx][i - 1] = this.stringHistory[stringIdx][i];
			}

			historyCount[stringIdx]--;
		}
	}

	/**
	 * Left zone: updates the press bend. Right side: a pointer reaching a string it does not own
	 * marks it held and restarts its start point; beyond 60 px from that start the string becomes
	 * a glide owned by the pointer, and while gliding only the owner adds trail points. Every
	 * right-side move logs type 4.
	 */
	public final void onStringMove(int pointerId, int touchX, int touchY) {
		int activeString = stringAt(touchX, touchY);
		if (activeString < 0)
			return;

		if (touchX < pressOffset[activeString] + pluckRange) {
			updatePressure(pointerId, activeString, touchX);
		} else {
			// Runs on each move while the string is neither held nor owned by this pointer,
			// resetting touchDownX to the current x.
			if (!stringHeld[activeString]
					&& stringOwner[activeString] != pointerId) {
				touchDownX[pointerId] = touchX;
				stringX[activeString] = touchX;
				setTouchState(pointerId, activeString, false, false, touchX,
						touchY);

				stringHeld[activeString] = true;
				stringHeldBy[activeString] = pointerId;
			}

			if (stringHeld[activeString]) {
				touchLastX[pointerId] = touchX;

				touchLastY[pointerId] = touchY;
			}

			if (!stringDecayingFlags[activeString]) {
				int deltaDownX = touchX - touchDownX[pointerId];
				if (deltaDownX < 0)
					deltaDownX = -deltaDownX;

				// More than moveThreshold (60) px from where the touch came down turns the gesture
				// into a glide. The trail restarts, the direction is stored in glideRight and
				// glideFrames resets to 15. The glide task is posted only once: glidePending
				// blocks a second post while one is queued.
				if (deltaDownX > moveThreshold) {

					if (stringHeld[activeString]) {
						stringHeld[activeString] = false;
						setTouchState(pointerId, activeString, false, true,
								touchX, touchY);
					}

					// The trail restarts at the current x, and glideFurthestX takes that same x
					// through lastPosition.
					stringOwner[activeString] = pointerId;
					historyCount[activeString] = 0;

					addHistory(activeString, touchX);

					stringDecayingFlags[activeString] = true;
					glideTurnedBack[activeString] = false;
					glideFurthestX[activeString] = lastPosition[activeString];

					// e.g. a start at 300 and x 370 is a rightward glide; x 230 would be leftward.
					if (touchX - touchDownX[pointerId] >= 0) {
						glideRight[activeString] = true;
					} else {
						glideRight[activeString] = false;
					}

					glideFrames = glideFrameCount;

					if (!glidePending) {
						glidePending = true;

						glideHandler.postDelayed(glideRunnable, glideDelayMs);
					}
				}
			} else if (pointerId == stringOwner[activeString]) {
				// Once gliding, only the owning pointer extends the trail.
				addHistory(activeString, touchX);

			}

			recordEvent(4, pointerId, touchX, activeString);
		}
	}

	/**
	 * Result 11 hands the returned ID to userReg.saveRegFile; result 12 is accepted as is; any
	 * other code returns false.
	 */
	public final boolean handleUserRegResult(int resultCode, Intent inputIntent) {
		boolean handlerOk = false;
		switch (resultCode) {
		case 11:
			Bundle bundle = inputIntent.getExtras();

			String regId = bundle.getString("UserReg_UserID_Rst");
			this.userReg.saveRegFile(regId);
			handlerOk = true;
			break;

		case 12:
			handlerOk = true;
			break;
		}

		return handlerOk;
	}

	public final void stringBounds(int stringIdx) {
		new Rect(stringRects[stringIdx].left, stringRects[stringIdx].top,
				stringRects[stringIdx].right, stringRects[stringIdx].bottom);
	}

	public final void onStringRelease(int pointerId, int touchX, int touchY) {
		int releasedString = stringAt(touchX, touchY);
		if (releasedString < 0)
			return;

		// Left zone ends the press. Otherwise the pluck branch runs whenever this pointer does not
		// own the string; the owner plucks only if the string is not gliding and the slot is not
		// marked sliding, and else ends its glide without sound.
		if (touchX < pressOffset[releasedString] + pluckRange) {
			onStringStop(pointerId, releasedString, touchX);
		} else if (!stringDecayingFlags[releasedString] && !touchSliding[pointerId]
				|| stringOwner[releasedString] != pointerId) {
			// 弹拨琴弦:
			if (stringHeld[releasedString]) {
				stringHeld[releasedString] = false;
			}
			// The slot is freed before the sound plays, so a later move by this pointer starts
			// fresh.
			clearTouch(pointerId);
			// The flash is drawn at the release point for flashDurationFrames frames.
			flashX[releasedString] = touchX;
			flashActive[releasedString] = true;
			flashCountdown[releasedString] = flashDurationFrames;
			playString(releasedString);
			recordEvent(5, pointerId, touchX, releasedString);
		} else {
			// 结束滑动:
			lastPosition[releasedString] = touchX;
			// Ending the glide also frees ownership, so another pointer may glide this string
			// next.
			stringDecayingFlags[releasedString] = false;
			glideTurnedBack[releasedString] = false;
			clearTouch(pointerId);
			flashActive[releasedString] = false;
			stringOwner[releasedString] = -1;
			recordEvent(5, pointerId, touchX, releasedString);
		}
	}

	/** 当主窗口用Intent打开文件结束后 */
	public final boolean handleInputFileResult(int resultCode,
			Intent inputIntent) {
		boolean handlerOk = false;
		switch (resultCode) {
		case 11:
			Bundle bundle = inputIntent.getExtras();
			String fileName = bundle.getString("InputFileName_Rst");

			// Empty names are ignored without an alert; saveRecord shows its own alerts for other
			// failures.
			if (!fileName.isEmpty()) {
				if (saveRecord(fileName)) {
					showAlert("信息", "保存记录文件 " + fileName + "成功!");
				}
			}

			handlerOk = true;
			break;

		case 12:
			handlerOk = true;
			break;
		}

		return handlerOk;
	}

	public final void expandedBounds(int stringIdx) {
		Rect vBounds = new Rect(stringRects[stringIdx]);

		vBounds.top -= stringSpacing;
		if (vBounds.top < 0)
			vBounds.top = 0;

		vBounds.bottom += stringSpacing;
		if (vBounds.bottom > screenHeight - 1)
			vBounds.bottom = screenHeight - 1;

		new Rect(vBounds.left, vBounds.top, vBounds.right, vBounds.bottom);
	}

	/**
	 * Only while pressed: offset is x minus the start, clamped to 0..140, e.g. start 50 and x 130
	 * give 80, level 3, frac 0.2. When registered and the offset is positive, every stream of this
	 * string in the ring is retuned, and each call logs type 1.
	 */
	public final void updatePressure(int pointerId, int stringIdx,
			int touchX) {

		if (stringPressed[stringIdx]) {
			pressOffset[stringIdx] = touchX - pressStartX[stringIdx];
			if (pressOffset[stringIdx] < 0)
				pressOffset[stringIdx] = 0;
			if (pressOffset[stringIdx] > maxPressOffset)
				pressOffset[stringIdx] = maxPressOffset;
			updateStringSound(stringIdx);

			// At offset 0 the level is 0, but live streams are not reset to the plain rate.
			if (pressOffset[stringIdx] > 0) {

				if (this.userReg.isRegistered()) {
					int count = 0;
					int[] matchingSlots = new int[maxSoundSlots];

					for (int i = 0; i < maxSoundSlots; i++)
						matchingSlots[i] = 0;

					boolean foundStream = false;

					// Several ring slots can hold the same string when it was plucked repeatedly,
					// and all of them are retuned.
					for (int i = 0; i < maxSoundSlots; i++) {
						if (playingStringIds[i] == stringIdx) {
							matchingSlots[count] = i;
							count++;
							foundStream = true;
						}
					}

					if (foundStream) {

						for (int i = 0; i < count; i++) {
							final int slotIdx = matchingSlots[i];

							final int streamId = playingStreamIds[slotIdx];
							// Slot IDs of 0 are skipped, which also skips unused slots.
							if (streamId > 0) {
								final float alteredRate = soundRate(stringIdx);
								soundPool.setRate(streamId, alteredRate);
							}

						}

					}
				}

			}

			stringBounds(stringIdx);

			recordEvent(1, pointerId, touchX, stringIdx);
		}
	}

	/**
	 * Maps the press offset to a sound level: 0 gives 0; 1-49 give level 1 with frac x / 50; 50-69
	 * level 2; 70-119 level 3 with frac (x - 70) / 50; 120 and more level 4. e.g. 95 gives level 3
	 * and 0.5.
	 */
	final void updateStringSound(int stringIdx) {
		int soundLevel = 0;
		float soundFrac = 0.0f;

		final int xOffset = pressOffset[stringIdx];

		if (xOffset > 0) {

			if (xOffset >= 120) {
				soundLevel = 4;
			} else if (xOffset >= 70) {
				soundLevel = 3;
				soundFrac = (xOffset - 70) / 50.0f;
			} else if (xOffset >= 50) {
				soundLevel = 2;
			} else {
				soundLevel = 1;
				soundFrac = xOffset / 50.0f;
			}
		}

		stringSoundLevel[stringIdx] = soundLevel;
		stringSoundFrac[stringIdx] = soundFrac;
	}

	/**
	 * Clears the press, posts releaseRunnable and logs type 2; a stop on a string that is not
	 * pressed does nothing.
	 */
	public final void onStringStop(int pointerId, int stringIdx,
			int touchX) {
		if (stringPressed[stringIdx]) {
			stringPressed[stringIdx] = false;
			stringBounds(stringIdx);

			releaseHandler.postDelayed(this.releaseRunnable, releaseDelayMs); // 50 毫秒后触发
			recordEvent(2, pointerId, touchX, stringIdx);
		}
	}

	/**
	 * Stops the player, saves the config when registered, removes every pending Handler callback,
	 * then unloads all 21 samples and releases the pool, so no sound can play after detach.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
		}

		if (userReg.isRegistered()) {
			saveConfig();
		}

		drawTickHandler.removeCallbacks(drawTickRunnable);
		drawTickPending = false;
		fretHandler.removeCallbacks(fretRunnable);
		fretPending = false;
		glideHandler.removeCallbacks(glideRunnable);
		glidePending = false;
		releaseHandler.removeCallbacks(releaseRunnable);
		stopPlayback();
		retryHandler.removeCallbacks(retryRunnable);

		for (int i = 0; i < stringTotal; i++) {
			soundPool.unload(soundIds[i]);
		}

		soundPool.release();

		super.onDetachedFromWindow();
	}

	/**
	 * Draws background, strings, the toggle and menu icons, the slider, the button bar and the
	 * unregistered banner in that order, so later items cover earlier ones.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawRect(0.0f, 0.0f, screenWidth, screenHeight,
				backgroundPaint);

		// Index 0 shows only the backgroundPaint fill.
		if (backgroundIndex > 0 && backgroundIndex < 10) {

			// The cache is rebuilt once after each background change; the old copy is recycled
			// first.
			if (backgroundDirty) {
				if (backgroundCache != null)
					backgroundCache.recycle();

				backgroundCache = Bitmap.createBitmap(backgroundBitmap);
				backgroundDirty = false;
			}

			Rect srcRect = new Rect(0, 0, backgroundCache.getWidth(),
					backgroundCache.getHeight());
			Rect dstRect = new Rect(0, 0, screenWidth, screenHeight);
			canvas.drawBitmap(backgroundCache, srcRect, dstRect, null);
		}

		drawStrings(canvas);

		RectF roundedRect = new RectF();

		// 绘制音乐及记录控制按钮 :
		strokePaint.setARGB(255, 0, 255, 0);
		strokePaint.setAlpha(100);
		strokePaint.setStrokeWidth(3.0f);

		roundedRect.left = toggleRect.left - 3;
		roundedRect.top = toggleRect.top - 3;
		roundedRect.right = toggleRect.right - 3;
		roundedRect.bottom = toggleRect.bottom - 3;

		Rect r1 = new Rect();
		Rect r2 = new Rect(toggleRect);

		if (sliderVisible) {
			iconPaint.setAlpha(80);
			r1.set(0, 0, playOpenIcon.getWidth(), playOpenIcon.getHeight());
			canvas.drawBitmap(playOpenIcon, r1, r2, iconPaint);
		} else {
			iconPaint.setAlpha(200);
			r1.set(0, 0, playCloseIcon.getWidth(), playCloseIcon.getHeight());
			canvas.drawBitmap(playCloseIcon, r1, r2, iconPaint);
		}

		Rect r3 = new Rect(menuRect);
		if (!buttonBarVisible) {
			// 菜单隐藏时:
			iconPaint.setAlpha(200);
			r1.set(0, 0, menuCloseIcon.getWidth(), menuCloseIcon.getHeight());
			canvas.drawBitmap(menuCloseIcon, r1, r3, iconPaint);
		}

		drawSlider(canvas);

		if (buttonBarVisible) {
			drawButtonBar(canvas);
		}

		if (!registered) {
			if (showUnregMsg) {
				unregCountdown--;
				// countdown % 20 > 10 shows the text on 9 of every 20 frames.
				if (unregCountdown % 20 > 10) {
					canvas.drawText(
							"古筝 android " + context.getString(R.string.app_ver)
									+ "版, 软件未注册,部分功能无法使用!", 4,
							stringArea.top + 25, textPaint);

				}

				if (unregCountdown <= 0) {
					showUnregMsg = false;
				}
			} else {
				// After the blink ends, the text stays on for as long as the app is unregistered.
				canvas.drawText(
						"古筝 android " + context.getString(R.string.app_ver)
								+ "版, 软件未注册,部分功能无法使用!", 4,
						stringArea.top + 25, textPaint);

			}
		}
	}

	/**
	 * ACTION_MOVE walks every pointer in the event; DOWN and UP use the pointer index carried in
	 * the action.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		final int actionCode = motionEvent.getAction();
		// The pointer index is taken from the action bits, so it is meaningful only for DOWN and
		// UP actions.
		final int pointerId = (actionCode & MotionEvent.ACTION_POINTER_INDEX_MASK)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int eventType = actionCode & MotionEvent.ACTION_MASK;

		switch (eventType) {
		case MotionEvent.ACTION_MOVE:
			final int totalPointers = motionEvent.getPointerCount();
			for (int touchIdx = 0; touchIdx < totalPointers; touchIdx++) {
				int touchX = (int) motionEvent.getX(touchIdx);
				int touchY = (int) motionEvent.getY(touchIdx);

				// Each pointer is mapped to a slot; unmapped pointers are skipped.
				int pIdx = this.pointerIndex(touchIdx);
				if (pIdx < 0)
					continue;

				if (touchX == lastMoveX[pIdx] && touchY == lastMoveY[pIdx]) {
					continue;
				}

				if (touchActive[pIdx]) {
					int activeString = touchString[pIdx];

					// True when the finger is now on the other side of the press zone edge from
					// where it started; further checks below add leaving the string, entering menu
					// or toggle, and entering the visible slider or bar.
					boolean moveOutOfZone = touchX < pressOffset[activeString]
							+ pluckRange != touchStartedInZone[pIdx];

					if (!moveOutOfZone
							&& !contains(touchX, touchY,
									stringRects[activeString])) {
						moveOutOfZone = true;
					}

					if (!moveOutOfZone && contains(touchX, touchY, menuRect)) {
						moveOutOfZone = true;
					}

					if (!moveOutOfZone && contains(touchX, touchY, toggleRect)) {
						moveOutOfZone = true;
					}

					if (!moveOutOfZone) {
						if (sliderVisible) {
							if (contains(touchX, touchY, sliderArea)) {
								moveOutOfZone = true;
							}
						} else if (buttonBarVisible
								&& contains(touchX, touchY, buttonBarRect)) {
							moveOutOfZone = true;
						}
					}

					// The gesture is ended at its last recorded point, not at the current one,
					// which is outside its string.
					if (moveOutOfZone) {
						final int oldX = touchLastX[pIdx];
						final int oldY = touchLastY[pIdx];
						clearTouch(pIdx);

						if (touchStartedInZone[pIdx]) {
							onStringStop(pIdx, activeString, oldX);
						} else {
							onStringRelease(pIdx, oldX, oldY);
						}
					}
				}

				// Slider drags are handled only while the finger stays inside sliderArea.
				if (contains(touchX, touchY, sliderArea) && sliderVisible) {

					if (sliderDragging) {
						int moveDelta = touchY - dragStartY;
						int moveDir = 1;
						if (moveDelta < 0) {
							moveDelta = -moveDelta;
							moveDir = -1;
						}

						// e.g. rows of 19 px and a 25 px drag down shift the range by one; a fast
						// drag therefore moves at most one string per event.
						int shiftCount = moveDelta;
						if (shiftCount > sliderRowHeight) {
							if (moveDir > 0) {
								// The range stops at the ends: first never below 0 and last never
								// past 20.
								if (dragStartLast < stringTotal - 1) {
									dragStartFirst++;
									dragStartLast++;
								}
							} else {
								if (dragStartFirst > 0) {
									dragStartFirst--;
									dragStartLast--;
								}
							}

							sliderRect.top = sliderTop
									+ sliderRowHeight * dragStartFirst - 3;
							sliderRect.bottom = sliderTop
									+ sliderRowHeight * (dragStartLast + 1) + 3;
							dragStartY = touchY;
							firstString = dragStartFirst;
							lastString = dragStartLast;
							// The strings are re-laid out right away so hit rects follow the
							// slider.
							updateLayout(stringCount, firstString);
						}
					}
				} else if (!buttonBarVisible
						|| !contains(touchX, touchY, buttonBarRect)) {

					if (!contains(touchX, touchY, toggleRect)
							&& !contains(touchX, touchY, menuRect)
							&& contains(touchX, touchY, stringArea)) {
						onStringMove(pIdx, touchX, touchY);
					}

					// Stored only outside the slider and bar, so repeats there are not filtered.
					lastMoveX[pIdx] = touchX;
					lastMoveY[pIdx] = touchY;
				}
			}

			break;

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			// The new pointer is registered with userReg before pointerIndex can map it.
			userReg.gzFunc_AddPtIdx(pointerId);

			int touchX = (int) motionEvent.getX(pointerId);
			int touchY = (int) motionEvent.getY(pointerId);

			// A down goes to the first area that matches: visible slider, visible bar, toggle,
			// menu, then the strings.
			if (contains(touchX, touchY, sliderArea) && sliderVisible) {

				if (contains(touchX, touchY, sliderRect)) {
					sliderDragging = true;

					dragStartY = touchY;
					dragStartFirst = firstString;
					dragStartLast = lastString;
				}
			} else if (buttonBarVisible
					&& contains(touchX, touchY, buttonBarRect)) {

				touchOnButtonBar = true;
			} else if (contains(touchX, touchY, toggleRect)) {

				touchOnToggle = true;
			} else if (contains(touchX, touchY, menuRect)) {

				touchOnMenu = true;
			} else if (contains(touchX, touchY, stringArea)) {

				onStringDown(pointerId, touchX, touchY);
			}

		}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			int touchX = (int) motionEvent.getX(pointerId);
			int touchY = (int) motionEvent.getY(pointerId);

			// Ups from unmapped pointers are ignored.
			int pIdx = this.pointerIndex(pointerId);
			if (pIdx < 0)
				return true;

			userReg.gzFunc_DelPtIdx(pIdx);

			if (contains(touchX, touchY, sliderArea) && sliderVisible) {

				// Commits the range reached by the drag and ends dragging.
				if (sliderDragging) {
					sliderRect.top = sliderTop + sliderRowHeight * dragStartFirst
							- 3;
					sliderRect.bottom = sliderTop + sliderRowHeight
							* (dragStartLast + 1) + 3;
					dragStartY = touchY;
					firstString = dragStartFirst;
					lastString = dragStartLast;
					updateLayout(stringCount, firstString);
					sliderDragging = false;
				}
			} else if (buttonBarVisible
					&& contains(touchX, touchY, buttonBarRect)) {

				if (touchOnButtonBar) {

					int selectedButton = -1;

					// The button is chosen by x alone within the bar's height, with strict edges,
					// so the 28 px gap after slot 0 selects nothing.
					if (touchY >= buttonBarRect.top
							&& touchY < buttonBarRect.bottom) {
						for (int i = 0; i < buttonCount; i++) {
							if (touchX > buttonRects[i].left
									&& touchX < buttonRects[i].right) {
								selectedButton = i;
								break;
							}
						}
					}

					if (selectedButton >= 0) {

						switch (selectedButton) {
						case 0: // 隐藏菜单
							if (buttonBarVisible) {
								buttonBarVisible = false;
								setButtonBarVisible(buttonBarVisible);

							}
							break;

						case 1: // 选择播放的记录:
						{
							if (!userReg.isRegistered()) {
								this.showUnregistered();
							} else if (!storageReady) {
								showAlert("读取文件错误", "SD不存在,或保存目录不存在!");
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setIcon(R.drawable.dlgtitle); // 设置图标
								builder.setTitle("请选择要播放的记录:"); // 设置标题
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										context,
										android.R.layout.simple_dropdown_item_1line);

								// 获取记录文件名集合
								if (recordDir == null) {
									// The directory object is created once and reused for later
									// listings.
									recordDir = new File(recordPath);
								}
								recordFiles = recordDir
										.listFiles(suffixFilter(".gzr"));
								for (int i = 0; i < recordFiles.length; i++) {
									String fileAttr = recordFiles[i].getName();
									int pos = fileAttr.indexOf('.');
									if (pos >= 0) {
										fileAttr = fileAttr.substring(0, pos);
									}
									adapter.add(fileAttr);
								}

								builder.setAdapter(adapter,
										new FileSelectListener(this));

								builder.setNegativeButton(
										R.string.alert_dialog_cancel, new NoOpClickListener(
												this));
								builder.create();
								builder.show();
							}
						}

							break;

						case 2: // 播放记录:
							togglePlay();
							break;

						case 3: { // 开始/停止录制:
							this.onRecordToggle();
						}
							break;

						case 4: // 根据下载的MP3伴奏进行弹奏:

							onMusicToggle();
							break;

						case 5: // 调用"设置" activity:
						{
							Intent intent = new Intent(
									context,
									MainMenuActivity.class);
							Bundle bundle = new Bundle();

							MainActivity activity = (MainActivity) context;

							// Values are sent as strings, e.g. volume 0.8 as "80";
							// handleMainResult reads them back under the _Rst keys.
							bundle.putString(
									"CurrentVolumn",
									Integer.toString((int) (volume * 100.0f)));
							bundle.putString(
									"ScreenBright",
									Integer.toString((int) (brightness * 100.0f)));

							bundle.putString("XianViewCou",
									Integer.toString(stringCount));

							bundle.putString("MinXianViewCou",
									Integer.toString(this.minStringCount));

							bundle.putString("BackgroundSetIdx",
									Integer.toString(backgroundIndex));
							bundle.putString("ZhuanDiaoSelIdx",
									Integer.toString(keyIndex));

							intent.putExtras(bundle);

							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							// 0xDA is the request code for the settings screen.
							activity.startActivityForResult(intent, 0xDA);
						}
						break;

						}

					}
				}

			} else if (contains(touchX, touchY, toggleRect)) {

				// Toggles only when the down also landed in the cell.
				if (touchOnToggle) {
					sliderVisible = !sliderVisible;

					touchOnToggle = false;
				}
			} else if (contains(touchX, touchY, menuRect)) {

				if (touchOnMenu) {
					if (!buttonBarVisible) {
						buttonBarVisible = true;
						setButtonBarVisible(buttonBarVisible);
					}

					touchOnMenu = false;
				}
			} else if (contains(touchX, touchY, stringArea)) {

				// A release in the string area plucks, stops a press or ends a glide through
				// onStringRelease.
				onStringRelease(pIdx, touchX, touchY);
			}

		}
			break;

		} // switch

		return true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {

	}

	/**
	 * A Thread can be started only once, so a destroyed surface leaves the field null and a new
	 * thread is made here.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (renderThread == null) {
			renderThread = new DrawThread(this, holder);
		}

		renderThread.running = true;

		renderThread.start();

	}

	/**
	 * Clears the running flag and interrupts the thread, then drops it so surfaceCreated builds a
	 * new one.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.running = false;
		renderThread.interrupt();
		renderThread = null;
	}

}
