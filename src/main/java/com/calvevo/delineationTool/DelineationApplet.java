/*
 * Builds the delineation applet's user interface and connects it to a shared ApplicationContext
 * and to HTTP workers. init first copies applet parameters into the context. It then builds a
 * toolbar, a scrollable paint canvas, a right-hand task panel and a status bar on the event
 * thread, and starts loading the first task. User actions change context properties, and listeners
 * registered by property name push the new values into the canvas, buttons and labels. A loader
 * sets the task and the PAINTING state. Apply stores the canvas mask and uploads it, and a
 * successful upload starts the next load. In training mode the first Apply opens a truth-result
 * review, and only a later Apply uploads.
 */
package com.calvevo.delineationTool;

import com.calvevo.delineationTool.DelineationTask.Slice;
import com.calvevo.delineationTool.actions.BrushStrokeAction;
import com.calvevo.delineationTool.actions.CloseBrowserWindowAction;
import com.calvevo.delineationTool.actions.ColorAction;
import com.calvevo.delineationTool.actions.DrawingToolAction;
import com.calvevo.delineationTool.actions.ReportProblemAction;
import com.calvevo.delineationTool.actions.SkipTaskAction;
import com.calvevo.delineationTool.actions.ToggleCurrentColorLock;
import com.calvevo.delineationTool.actions.TransparencyAction;
import com.calvevo.delineationTool.actions.UploadResultAction;
import com.calvevo.delineationTool.actions.ZoomInAction;
import com.calvevo.delineationTool.actions.ZoomOutAction;
import com.calvevo.delineationTool.components.BrightnessSlider;
import com.calvevo.delineationTool.components.ColorPopup;
import com.calvevo.delineationTool.components.ContrastSlider;
import com.calvevo.delineationTool.components.HoldButton;
import com.calvevo.delineationTool.components.ScrollingMouseInputListener;
import com.calvevo.delineationTool.components.ToolbarPopup;
import com.calvevo.delineationTool.components.TransparencySlider;
import com.calvevo.delineationTool.components.ZoomSlider;
import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContext.State;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;
import com.calvevo.delineationTool.context.Metric;
import com.calvevo.delineationTool.network.DelineationResultUploader;
import com.calvevo.delineationTool.network.DelineationTaskLoader;
import com.calvevo.delineationTool.network.HttpWorkerAdapter;
import com.calvevo.delineationTool.network.HttpWorkerListener;
import com.calvevo.delineationTool.paint.BrushTool;
import com.calvevo.delineationTool.paint.BrushType;
import com.calvevo.delineationTool.paint.DrawingTool;
import com.calvevo.delineationTool.paint.EraseTool;
import com.calvevo.delineationTool.paint.LineTool;
import com.calvevo.delineationTool.paint.PaintCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListenerProxy;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Box.Filler;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * Applet entry point. init copies parameters into the context and builds everything else on the
 * event thread. Instance field initializers run in textual order. The listener fields must
 * therefore stay above skipTaskActionComposite and uploadResultAction, whose constructors receive
 * them.
 */
@SuppressWarnings("serial")
public class DelineationApplet extends JApplet {

	/**
	 * Resets the painting to the task's initial mask after the user confirms. Each instance
	 * registers its own context listeners. Two instances are made: one for the Ctrl+R key binding
	 * and one for the toolbar reset button.
	 */
	private final class ResetToolsAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ResetToolsAction() {
			putValue(LARGE_ICON_KEY, Utils.getIcon("/reset.gif"));
			putValue(SHORT_DESCRIPTION, Utils.getMessage("resetPainting"));
			// One listener serves both properties because enablement depends on both. The action
			// is usable only when a task is loaded and the state is PAINTING.
			ApplicationContextPropertyListener listener = new ApplicationContextPropertyListener() {
				@Override
				public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
					setEnabled(evt.getSource().getTask() != null && evt.getSource().getState() == State.PAINTING);
				}
			};
			ApplicationContext.get().addListener(new PropertyChangeListenerProxy("task", listener));
			ApplicationContext.get().addListener(new PropertyChangeListenerProxy("state", listener));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The cast expects the event source to be a Component. For the button the source is
			// the button itself, and for the key binding it is the root pane. The confirmation
			// dialog is placed relative to the root found from that component.
			Component eventSourceRoot = Utils.getRoot((Component) e.getSource());
			int response = Utils.showConfirmDialog("confirmResetTools", eventSourceRoot);
			if (response == JOptionPane.YES_OPTION) {
				final ApplicationContext context = ApplicationContext.get();
				// The tool settings are reset in the context first and the drawing is cleared.
				// Then, if a task is loaded, its initial mask is put back, so a reset returns to
				// the starting mask rather than a blank layer. Without a task the canvas simply
				// stays empty.
				context.resetTools();
				paintCanvas.clearDrawing();
				DelineationTask task = context.getTask();
				if (task != null) {
					paintCanvas.setDrawingImage(task.getInitialMask());
				}
			}
		}
	}

	/**
	 * The tool instances are static, so every applet instance from the same class loader shares
	 * them. That includes the color, stroke and locked colors each tool holds.
	 */
	private static final BrushTool BRUSH_TOOL = new BrushTool();

	private static final LineTool LINE_TOOL = new LineTool();

	private static final EraseTool ERASE_TOOL = new EraseTool();

	private static final long serialVersionUID = -4557471790231858556L;

	/**
	 * Appended to the context path, or to the serviceUrl parameter, when no servicePath parameter
	 * is given.
	 */
	private static final String DEFAULT_SERVICE_PATH = "/rest";

	private static final Insets INSETS_2_2_2_2 = new Insets(2, 2, 2, 2);

	private static final String SERVICE_URL_PARAMETER = "serviceUrl";

	/** Scrolling modifiers. */
	private static final int SCROLLING_MODIFIERS = InputEvent.CTRL_MASK | InputEvent.BUTTON3_MASK;

	private static final String BRUSH_ACTION_KEY = "brush";

	/**
	 * Width passed to BrushType.createIcon for the icon on the stroke popup button.
	 */
	private static final int BRUSH_STROKE_ICON_WIDTH = 12;

	private static final Color DEFAULT_ICON_FOREGROUND = Color.WHITE;

	private static final int DEFAULT_ICON_WIDTH = 21;

	private static final String ERASER_ACTION_KEY = "eraser";

	private static final String TOGGLE_CURRENT_COLOR_LOCK = "toggleCurrentColorLock";

	/**
	 * Fixed size of the slice location label. Each task's location image is fitted into this box.
	 */
	private static final int SLICE_LOCATION_IMAGE_HEIGHT = 200;

	private static final int SLICE_LOCATION_IMAGE_WIDTH = 200;

	/**
	 * Vertical gap inserted after each button in the main toolbar.
	 */
	private static final Dimension TOOL_BAR_SPACE = new Dimension(0, 4);

	/**
	 * Create toolbar popup button that allow to select brush stroke (width
	 * &amp; shape)
	 */
	private static ToolbarPopup createBrushStrokePopup() {
		// The popup's button shows the current stroke, and its menu holds a small toolbar of
		// stroke choices. The button is given the same font, size and text-below-icon layout as
		// the choices.
		ToolbarPopup brushStrokePopup = new ToolbarPopup();
		ButtonGroup brushStrokeButtonGroup = new ButtonGroup();
		JToolBar brushStrokeToolBar = new JToolBar();
		brushStrokeToolBar.setFloatable(false);
		Font brushButtonFont = new Font("Tahoma", Font.PLAIN, 9);
		Dimension brushButtonSize = new Dimension(24, 23);
		brushStrokePopup.getButton().setVerticalTextPosition(SwingConstants.BOTTOM);
		brushStrokePopup.getButton().setFont(brushButtonFont);
		brushStrokePopup.getButton().setHorizontalTextPosition(SwingConstants.CENTER);
		brushStrokePopup.getButton().setIconTextGap(0);
		Utils.setComponentSize(brushStrokePopup.getButton(), brushButtonSize);

		Dimension buttonSpace = new Dimension(4, 0);
		// Makes one toggle button per BrushType, all in one ButtonGroup, so only one choice stays
		// selected. Each click applies that stroke through BrushStrokeAction and then closes the
		// popup.
		for (BrushType brushStroke : BrushType.values()) {
			JToggleButton brushStrokeButton = new JToggleButton(new BrushStrokeAction(brushStroke.getStroke()));
			brushStrokeButton.setName("tbb" + brushStroke.toString());
			brushStrokeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			brushStrokeButton.setFont(brushButtonFont);
			brushStrokeButton.setHorizontalTextPosition(SwingConstants.CENTER);
			brushStrokeButton.setIconTextGap(0);
			Utils.setComponentSize(brushStrokeButton, brushButtonSize);
			brushStrokeButton.addActionListener(brushStrokePopup.getClosePopupActionListener());
			brushStrokeToolBar.add(brushStrokeButton);
			brushStrokeToolBar.add(Box.createRigidArea(buttonSpace));
			brushStrokeButtonGroup.add(brushStrokeButton);
		}
		brushStrokePopup.getPopupMenu().add(brushStrokeToolBar);
		// The popup button mirrors the context's stroke rather than the pressed toggle, so strokes
		// chosen with the F-keys appear here too. The width is cast to int, so a width of 2.5
		// reads as 2. A null stroke clears both the icon and the text.
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("stroke", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				ImageIcon icon;
				String text;
				if (ApplicationContext.get().getStroke() != null) {
					icon = BrushType.fromStroke(ApplicationContext.get().getStroke()).createIcon(BRUSH_STROKE_ICON_WIDTH,
							DEFAULT_ICON_FOREGROUND);
					text = Integer.toString((int) BrushType.getStrokeWidth(ApplicationContext.get().getStroke()));
				} else {
					icon = null;
					text = null;
				}
				brushStrokePopup.getButton().setText(text);
				brushStrokePopup.getButton().setIcon(icon);
			}
		}));
		return brushStrokePopup;
	}

	/**
	 * Create JToggleButton instance for given drawing tool
	 * @param drawingTool initial tool
	 * @param icon icon
	 * @param toolTip toolTip
	 * 
	 * @return JToggleButton for select the drawingTool and syncronizes state with it
	 */
	private static JToggleButton createDrawingToolButton(final DrawingTool drawingTool, final ImageIcon icon, final String toolTip) {
		// Both checks run before any component or listener is created, so a bad argument leaves no
		// half-registered listener behind.
		if (icon == null) {
			throw new NullPointerException("icon is null.");
		}
		if (drawingTool == null) {
			throw new NullPointerException("drawingTool is null.");
		}
		final JToggleButton drawingToolButton = new JToggleButton(icon);
		drawingToolButton.setToolTipText(toolTip);
		// A focused toggle button of a group takes the arrow keys, which are the slice keys here.
		drawingToolButton.setFocusable(false);
		drawingToolButton.addActionListener(new DrawingToolAction(drawingTool));
		// The button's selection follows the context, so keys B, P and E update it too. The match
		// is by tool class, not by instance. Any instance of the same tool class selects this
		// button. The guard skips setting a selection the button already has.
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("drawingTool", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				boolean toolSelected = evt.getSource().getDrawingTool() != null
						&& evt.getSource().getDrawingTool().getClass() == drawingTool.getClass();
				if (toolSelected != drawingToolButton.isSelected()) {
					drawingToolButton.setSelected(toolSelected);
				}
			}
		}));
		return drawingToolButton;
	}

	/**
	 * Wall-clock time at which the current task finished loading. The Apply paths subtract it to
	 * get the time spent: a task loaded at 1000 and applied at 61000 gives 60000 ms.
	 */
	private long lastTaskLoadedStartMillis = 0;

	/**
	 * Set when the truth-result review starts. In training mode the upload action and the loader
	 * subtract it to record TRUTH_RESULT_REVIEW_MILLIS.
	 */
	private long lastTruthResultReviewStartMillis = 0;

	/**
	 * Sets the loaded task into the context and switches to painting state.
	 */
	private final HttpWorkerListener loaderListener = new HttpWorkerAdapter() {

		@Override
		public void done(PropertyChangeEvent event) {
			// The cast holds because createTaskLoader attaches this listener to
			// DelineationTaskLoader instances.
			DelineationTaskLoader loader = (DelineationTaskLoader) event.getSource();
			try {
				// In training mode the time since the review started is stored before the new task
				// is put into the context.
				if (ApplicationContext.get().isTrainingMode()) {
					ApplicationContext
							.get()
							.getMetrics()
							.put(Metric.TRUTH_RESULT_REVIEW_MILLIS,
									new Date().getTime() - lastTruthResultReviewStartMillis);
				}
				// get() returns the loaded task or throws the loading failure. On failure the task
				// and state are not touched here, and only the status message reports the error.
				// The load time is taken after the switch to PAINTING.
				ApplicationContext.get().setTask(loader.get());
				ApplicationContext.get().setState(State.PAINTING);
				lastTaskLoadedStartMillis = new Date().getTime();
			} catch (Exception e) {
				e.printStackTrace();
				ApplicationContext.get().setStatusMessage(String.format(Utils.getMessage("error.loadingTask"), e.getMessage()));
			}
		}

		@Override
		public void started(PropertyChangeEvent event) {
			// Clearing the task at load start disables the task-dependent buttons and hides the
			// canvas, through their task listeners.
			ApplicationContext.get().setTask(null);
			ApplicationContext.get().setState(State.NETWORK);
		}
	};

	/**
	 * Starts loading the next task once the result upload has finished.
	 */
	private final HttpWorkerListener uploaderListener = new HttpWorkerAdapter() {

		@Override
		public void done(PropertyChangeEvent event) {
			// get() rethrows an upload failure. The next task is therefore loaded only after a
			// successful upload. On failure the current task stays open and the status message
			// shows the error.
			DelineationResultUploader uploader = (DelineationResultUploader) event.getSource();
			try {
				uploader.get();
				DelineationTaskLoader taskLoader = createTaskLoader();
				taskLoader.execute();
			} catch (Exception e) {
				e.printStackTrace();
				ApplicationContext.get().setStatusMessage(String.format(Utils.getMessage("error.uploadingResults"), e.getMessage()));
			}
		}
	};

	/**
	 * Shows request progress and status messages and switches to network
	 * state while a request runs.
	 */
	private final HttpWorkerListener httpWorkerListener = new HttpWorkerAdapter() {

		/**
		 * State before the HTTP worker started.
		 */
		private State lastState;

		@Override
		public void done(PropertyChangeEvent event) {
			// Restores the state saved in started. A request started from PAINTING returns to
			// PAINTING, unless another listener changes the state. Overlapping requests share the
			// single lastState field, so the later started overwrites the saved state.
			statusProgressBar.setVisible(false);
			ApplicationContext.get().setState(lastState);
		}

		@Override
		public void progress(PropertyChangeEvent event) {
			// Progress values are treated as a percentage from 0 to 100, so a value of 40 fills
			// two fifths of the bar. Leaving indeterminate mode makes the bar show that value. The
			// event's new value must be an Integer for the cast.
			statusProgressBar.setIndeterminate(false);
			statusProgressBar.setMinimum(0);
			statusProgressBar.setMaximum(100);
			statusProgressBar.setValue((Integer) event.getNewValue());
		}

		@Override
		public void started(PropertyChangeEvent event) {
			statusProgressBar.setVisible(true);
			lastState = ApplicationContext.get().getState();
			ApplicationContext.get().setState(State.NETWORK);
		}

		@Override
		public void statusMessage(PropertyChangeEvent event) {
			// Worker messages go straight to the label. Context status messages reach the same
			// label through the statusMessage listener registered in init.
			statusLabel.setText(event.getNewValue().toString());
		}
	};

	private JProgressBar statusProgressBar;

	private JLabel statusLabel;

	private PaintCanvas paintCanvas;

	/**
	 * Backs the Skip button and the Ctrl+S key. In the review phase it uploads the reviewed result
	 * instead of skipping. This is why training mode retitles its tooltip to going to the next
	 * task.
	 */
	private AbstractAction skipTaskActionComposite = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		// Built during field initialization from the listener fields declared above it. If this
		// field were moved above them, it would receive null.
		private final SkipTaskAction skipTaskAction = new SkipTaskAction(httpWorkerListener, loaderListener);

		@Override
		public void actionPerformed(ActionEvent e) {
			if (ApplicationContext.get().isReviewPhase()) {
				uploadResultAction.actionPerformed(e);
			} else {
				skipTaskAction.actionPerformed(e);
			}
		}
	};

	private SliceSwitcher sliceSwitcher;

	/**
	 * The upload action shared by Apply and, during the review phase, by Skip.
	 */
	private AbstractAction uploadResultAction = new UploadResultAction(httpWorkerListener, uploaderListener) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Precondition: a task is loaded, since getTask() is dereferenced. The canvas drawing
			// is copied into the task mask before the upload reads the task.
			ApplicationContext.get().getTask().setMask(paintCanvas.getDrawingImage());
			// Only training mode has a review, so only then is its time recorded.
			if (ApplicationContext.get().isTrainingMode()) {
				ApplicationContext
						.get()
						.getMetrics()
						.put(Metric.TRUTH_RESULT_REVIEW_MILLIS,
								new Date().getTime() - lastTruthResultReviewStartMillis);
			}
			// The parent upload runs last, after the mask and the review metric are in place.
			super.actionPerformed(e);
		}
	};

	/**
	 * Apply behaves differently by mode. Outside training mode it records the time spent, clears
	 * the review metric and uploads at once. In training mode the first Apply only opens the
	 * truth-result review. An Apply during the review phase then uploads.
	 */
	private AbstractAction uploadResultActionComposite = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		private AbstractAction showTruthResultAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Starting the review stores the mask and the time spent now. The time spent
				// therefore covers painting only, and the review time goes to its own metric. The
				// canvas is disabled in TRUTH_RESULT_REVIEW, so the mask stored at upload matches
				// the one stored here.
				lastTruthResultReviewStartMillis = new Date().getTime();
				ApplicationContext.get().getTask().setMask(paintCanvas.getDrawingImage());
				ApplicationContext.get().setTimeSpent(new Date().getTime() - lastTaskLoadedStartMillis);
				ApplicationContext.get().setState(State.TRUTH_RESULT_REVIEW);
			}
		};

		@Override
		public void actionPerformed(ActionEvent e) {
			if (ApplicationContext.get().isTrainingMode()) {
				if (ApplicationContext.get().isReviewPhase()) {
					uploadResultAction.actionPerformed(e);
				} else {
					showTruthResultAction.actionPerformed(e);
				}
			} else {
				ApplicationContext.get().setTimeSpent(new Date().getTime() - lastTaskLoadedStartMillis);
				// No review happens outside training mode, so the review metric is cleared rather
				// than left at an earlier value.
				ApplicationContext.get().resetMetric(Metric.TRUTH_RESULT_REVIEW_MILLIS);
				uploadResultAction.actionPerformed(e);
			}
		}
	};

	private JLabel sliceLocationImageLabel;

	private DelineationTask task;

	/**
	 * Cursor shown while right-dragging on the canvas to change brightness and contrast. Its
	 * hotspot is at (15, 15).
	 */
	private static final Cursor BRIGHTNESS_AND_CONTRAST_CURSOR = Utils.createCursor("/brightnessContrastCursor.gif", new Point(15, 15), "Brightness & contrast");

	/**
	 * A press-and-hold button: holding hides the truth result, and releasing shows it again. Both
	 * halves act only in the review phase and only while the current slice is shown, so a peek at
	 * a neighbouring slice is not disturbed. The button is enabled only in TRUTH_RESULT_REVIEW.
	 */
	private JButton createHideTruthResultButton() {
		JButton hideTruthResultButton = new HoldButton(Utils.getIcon("/eye.gif")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void pressed() {
				if (ApplicationContext.get().isReviewPhase()
						&& sliceSwitcher.getShowingSlice() == SliceSwitcher.Slice.CURRENT) {
					paintCanvas.setShowTruthResult(false);
				}
			}

			@Override
			public void released() {
				if (ApplicationContext.get().isReviewPhase()
						&& sliceSwitcher.getShowingSlice() == SliceSwitcher.Slice.CURRENT) {
					paintCanvas.setShowTruthResult(true);
				}
			}
		};
		hideTruthResultButton.setToolTipText(Utils.getMessage("hideTruthResult"));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("state", new ApplicationContextPropertyListener() {

			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				hideTruthResultButton.setEnabled(evt.getSource().getState() == State.TRUTH_RESULT_REVIEW);
			}
		}));
		return hideTruthResultButton;
	}

	/**
	 * Key counterpart of the hold button, bound to pressing H. isEnabled is computed on every call
	 * rather than stored. Swing checks it before running a key-bound action, so outside the review
	 * phase, or while a neighbour slice is shown, the key does nothing.
	 */
	private Action hideTruthResultAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			paintCanvas.setShowTruthResult(false);
		}

		@Override
		public boolean isEnabled() {
			return ApplicationContext.get().isReviewPhase()
					&& sliceSwitcher.getShowingSlice() == SliceSwitcher.Slice.CURRENT;
		}
	};

	/**
	 * Bound to releasing H. It uses the same enablement rule as the press binding.
	 */
	private Action unhideTruthResultAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			paintCanvas.setShowTruthResult(true);
		}

		@Override
		public boolean isEnabled() {
			return ApplicationContext.get().isReviewPhase()
					&& sliceSwitcher.getShowingSlice() == SliceSwitcher.Slice.CURRENT;
		}
	};

	/**
	 * Instantiate PaintCanvas and assign handlers to ApplicationContext events
	 * 
	 * @return the created canvas
	 */
	private PaintCanvas createPaintCanvas() throws IOException {
		// Assigns the paintCanvas field and also returns it. The listeners below read the field,
		// not a local variable.
		paintCanvas = new PaintCanvas();
		paintCanvas.setOpaque(true);
		paintCanvas.setBackground(Color.BLACK);
		// A right-button drag adjusts the display: vertical movement changes brightness and
		// horizontal movement changes contrast. Modifiers are compared for equality, so a
		// Ctrl+right drag, which scrolls, is ignored here. Press and release also count adjustment
		// clicks and hold time as metrics.
		final class BrightnessContrastMouseListener extends MouseAdapter {
			private static final int MODIFIERS = InputEvent.BUTTON3_MASK;

			private Point last = null;

			private Cursor saveCursor = null;

			private boolean inDragging = false;
			private long lastMousePressMillis = 0;

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (e.getModifiers() == MODIFIERS) {
					// The cursor is saved only on the first drag event. Otherwise later events
					// would save the brightness cursor itself, and the release would restore that
					// cursor.
					if (!inDragging) {
						saveCursor = paintCanvas.getCursor();
						paintCanvas.setCursor(BRIGHTNESS_AND_CONTRAST_CURSOR);
						inDragging = true;
					}
					// The tool overlay is hidden during the adjustment and shown again on release.
					paintCanvas.setShowToolOverlay(false);
					// With no previous point, as after a plain mouse move, the first event only
					// records the position. This keeps the values from jumping.
					if (last != null) {
						// Moving up lowers y, so 10 px upward raises brightness by 10. Contrast
						// goes through slider units: 30 px to the right adds 10 slider units
						// before converting back to a contrast value.
						ApplicationContext.get().setBrightnessSafe(ApplicationContext.get().getBrightness() - (e.getY() - last.y));
						ApplicationContext
								.get()
								.setContrastSafe(
										(float) ContrastSlider.getContrastFromSliderValue(ContrastSlider.getSliderValueFromContrast(ApplicationContext.get().getContrast()) + ((e.getX() - last.x) / 3f)));
					}
					last = e.getPoint();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// Any plain mouse move ends the current drag sequence, so the next drag starts
				// from its own first point.
				last = null;
			}

			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				if (e.getModifiers() == MODIFIERS) {
					lastMousePressMillis = new Date().getTime();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				super.mouseReleased(e);
				// The release restores the saved cursor and the overlay. The repaint draws the
				// overlay again at once.
				if (e.getModifiers() == MODIFIERS) {
					inDragging = false;
					paintCanvas.setCursor(saveCursor);
					paintCanvas.setShowToolOverlay(true);
					paintCanvas.repaint();
					// Each right-button release counts one adjustment click, and adds its hold
					// time when its press matched too.
					if (lastMousePressMillis != 0) {
						ApplicationContext.get().incrementMetric(Metric.ADJUSTING_MOUSE_HOLD_MILLIS,
								new Date().getTime() - lastMousePressMillis);
					}
					ApplicationContext.get().incrementMetric(Metric.ADJUSTING_CLICK_COUNT);
				}
				// A press time serves only the release that follows it.
				lastMousePressMillis = 0;
			}
		}
		// One instance is registered for both motion and button events, because its fields are
		// shared between drag, press and release.
		BrightnessContrastMouseListener brightnessMouseListener = new BrightnessContrastMouseListener();
		paintCanvas.addMouseMotionListener(brightnessMouseListener);
		paintCanvas.addMouseListener(brightnessMouseListener);
		// From here on, each listener pushes one context property, named in its proxy, into the
		// canvas.
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("brightness", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				paintCanvas.setBrightness(evt.getSource().getBrightness());
			}
		}));
		// A color change reaches only the tool now on the canvas. A tool selected later gets the
		// color in the drawingTool listener below.
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("color", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				if (paintCanvas.getDrawingTool() != null) {
					paintCanvas.getDrawingTool().setColor(evt.getSource().getColor());
				}
			}
		}));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("contrast", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				paintCanvas.setContrast(evt.getSource().getContrast());
			}
		}));
		// The selected tool receives the current color, locked colors and stroke before the canvas
		// takes it, because the tools are shared statics that may hold values from an earlier
		// selection. A null tool, set during Ctrl+right scrolling, is passed to the canvas as is.
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("drawingTool", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				if (evt.getSource().getDrawingTool() != null) {
					evt.getSource().getDrawingTool().setColor(evt.getSource().getColor());
					evt.getSource().getDrawingTool().setLockedColors(evt.getSource().getLockedColors());
					evt.getSource().getDrawingTool().setStroke(evt.getSource().getStroke());
				}
				paintCanvas.setDrawingTool(evt.getSource().getDrawingTool());
			}
		}));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("lockedColors", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				if (paintCanvas.getDrawingTool() != null) {
					paintCanvas.getDrawingTool().setLockedColors(evt.getSource().getLockedColors());
				}
			}
		}));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("stroke", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// The repaint runs only while the overlay is showing, so the overlay reflects the
				// new stroke without waiting for a mouse move.
				if (paintCanvas.getDrawingTool() != null) {
					paintCanvas.getDrawingTool().setStroke(evt.getSource().getStroke());
					if (paintCanvas.isShowToolOverlay()) {
						paintCanvas.repaint();
					}
				}
			}
		}));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("task", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// The old drawing is cleared on every task change, including a change to null. A
				// task without a slice leaves the canvas visible with no image. The canvas is
				// hidden only when there is no task at all.
				paintCanvas.clearDrawing();
				if (evt.getSource().getTask() != null && evt.getSource().getTask().getSlice() != null) {
					paintCanvas.setImage(evt.getSource().getTask().getSlice().getImage());
					paintCanvas.setDrawingImage(evt.getSource().getTask().getInitialMask());
					paintCanvas.setTruthResultImage(evt.getSource().getTask().getTruthResult());
				} else {
					paintCanvas.setImage(null);
				}
				paintCanvas.setVisible(evt.getSource().getTask() != null);
			}
		}));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("transparency", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				paintCanvas.setTransparency(evt.getSource().getTransparency());
			}
		}));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("zoom", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				paintCanvas.setZoom(evt.getSource().getZoom());
			}
		}));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("state", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// Only PAINTING enables the canvas, and the truth result is shown only in
				// TRUTH_RESULT_REVIEW. A state not listed here leaves the canvas unchanged.
				switch (evt.getSource().getState()) {
				case TRUTH_RESULT_REVIEW:
					paintCanvas.setEnabled(false);
					paintCanvas.setShowTruthResult(true);
					break;
				case PAINTING:
					paintCanvas.setEnabled(true);
					paintCanvas.setShowTruthResult(false);
					break;
				case NETWORK:
					paintCanvas.setEnabled(false);
					paintCanvas.setShowTruthResult(false);
					break;
				}
			}
		}));
		return paintCanvas;
	}

	/**
	 * Creates a task loader with the progress and loader listeners attached.
	 */
	private DelineationTaskLoader createTaskLoader() {
		// A new loader is made for each load. Project, region and the training flag are read from
		// the applet parameters every time. The progress listener is added before the loader
		// listener.
		DelineationTaskLoader taskLoader = new DelineationTaskLoader(getProjectId(), getRegionId(), isTrainingMode());
		taskLoader.addPropertyChangeListener(httpWorkerListener);
		taskLoader.addPropertyChangeListener(loaderListener);
		return taskLoader;
	}

	private void fillInputMap() {
		// The bindings use WHEN_IN_FOCUSED_WINDOW on the root pane, so they fire whichever
		// component in the window has focus. This method must run after sliceSwitcher exists,
		// because its actions are read here.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		Utils.putActionKeyStroke(rootPane, "zoomIn", new ZoomInAction(), KeyEvent.VK_EQUALS,
				InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_PLUS, 0, KeyEvent.VK_ADD);
		Utils.putActionKeyStroke(rootPane, "zoomOut", new ZoomOutAction(), KeyEvent.VK_MINUS, 0, KeyEvent.VK_SUBTRACT);
		Utils.putActionKeyStroke(rootPane, "reset", new ResetToolsAction(), KeyEvent.VK_R, InputEvent.CTRL_MASK);
		Utils.putActionKeyStroke(rootPane, "loadTask", skipTaskActionComposite, KeyEvent.VK_S, InputEvent.CTRL_MASK);
		Utils.putActionKeyStroke(rootPane, "uploadResult", uploadResultActionComposite, KeyEvent.VK_A,
				InputEvent.CTRL_MASK);

		// keys for show previous and next slid of image
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "previousSlicePress");
		// Press and release are separate bindings. Pressing Up or Down shows the neighbouring
		// slice, and releasing returns to the current one, so the arrow keys act as a peek.
		rootPane.getActionMap().put("previousSlicePress", sliceSwitcher.getShowPreviousSliceAction());
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "previousSliceRelease");
		rootPane.getActionMap().put("previousSliceRelease", sliceSwitcher.getShowSliceAction());
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "nextSlicePress");
		rootPane.getActionMap().put("nextSlicePress", sliceSwitcher.getShowNextSliceAction());
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "nextSliceRelease");
		rootPane.getActionMap().put("nextSliceRelease", sliceSwitcher.getShowSliceAction());

		// key for show/unshow truth result
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, 0, false), "hideTruthResultPress");
		// Pressing H hides the truth result and releasing H shows it again, matching the hold
		// button.
		rootPane.getActionMap().put("hideTruthResultPress", hideTruthResultAction);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, 0, true), "hideTruthResultRelease");
		rootPane.getActionMap().put("hideTruthResultRelease", unhideTruthResultAction);

		// keys for change colors
		for (int colorIndex = 0; colorIndex < Math.min(BrushColor.values().length, 10); colorIndex++) {
			// At most ten colors get keys. Color index i binds digit i+1 and numpad i+1 with no
			// modifier: the third color goes to 3 and NUMPAD3.
			String actionMapColorKey = "color" + (colorIndex + 1);
			BrushColor brushColor = BrushColor.values()[colorIndex];
			Utils.putActionKeyStroke(rootPane, actionMapColorKey,
					new ColorAction(brushColor.getColor(), brushColor.createIcon(DEFAULT_ICON_WIDTH)),
					KeyEvent.VK_1 + colorIndex, 0, KeyEvent.VK_NUMPAD1 + colorIndex);
		}
		// keys for change brush strokes
		for (int brushStrokeIndex = 0; brushStrokeIndex < Math.min(BrushType.values().length, 10); brushStrokeIndex++) {
			// Brush type index i binds key F(i+1), so the second type goes to F2. At most ten
			// types are bound.
			String brushStrokeKey = "brushStroke" + (brushStrokeIndex + 1);
			Utils.putActionKeyStroke(rootPane, brushStrokeKey,
					new BrushStrokeAction(BrushType.values()[brushStrokeIndex].getStroke()), KeyEvent.VK_F1
							+ brushStrokeIndex);
		}
		// keys for change transparency of image below current slice shape
		for (int transparencyIndex = 0; transparencyIndex < 9; transparencyIndex++) {
			// Ctrl+1 to Ctrl+9 set transparency 0.1 to 0.9. Index 2 gives (2+1)*0.1, cast to 0.3f,
			// on Ctrl+3. Ctrl+0, bound below as transparency10, sets 1.0.
			String transparencyKey = "transparency" + (transparencyIndex + 1);
			Utils.putActionKeyStroke(rootPane, transparencyKey,
					new TransparencyAction((float) ((transparencyIndex + 1) * .1)),
					KeyEvent.VK_1 + transparencyIndex, InputEvent.CTRL_MASK);
		}
		String transparencyKey = "transparency" + 10;
		Utils.putActionKeyStroke(rootPane, transparencyKey, new TransparencyAction(1f), KeyEvent.VK_0, InputEvent.CTRL_MASK);
		// key for change current tool
		Utils.putActionKeyStroke(rootPane, BRUSH_ACTION_KEY, new DrawingToolAction(BRUSH_TOOL), KeyEvent.VK_B);
		Utils.putActionKeyStroke(rootPane, "lineTool", new DrawingToolAction(LINE_TOOL), KeyEvent.VK_P);
		Utils.putActionKeyStroke(rootPane, ERASER_ACTION_KEY, new DrawingToolAction(ERASE_TOOL), KeyEvent.VK_E);
		// key to toggle 'Lock current color'
		Utils.putActionKeyStroke(rootPane, TOGGLE_CURRENT_COLOR_LOCK, new ToggleCurrentColorLock(), KeyEvent.VK_L);
	}

	/**
	 * Returns the context path of this application: the code base path with
	 * "/delineation-tool/" removed.
	 */
	private String getContextPath() {
		// String.replace removes every occurrence. A code base path of /app/delineation-tool/
		// yields /app.
		return getCodeBase().getPath().replace("/delineation-tool/", "");
	}

	private DelineationTask getDemoTask() throws IOException {
		if (task == null) {
			task = new DelineationTask();
			task.setInitialMask(null);
			task.setMask(null);
			task.setNextSlice(new Slice(ImageIO.read(Utils.getResourceURL("/frame1.png")), ImageIO.read(Utils.getResourceURL("/slice-location-next.jpg"))));
			task.setPreviousSlice(new Slice(ImageIO.read(Utils.getResourceURL("/frame-1.png")), ImageIO.read(Utils.getResourceURL("/slice-location-prior.jpg"))));
			task.setSlice(new Slice(ImageIO.read(Utils.getResourceURL("/frame0.png")), ImageIO.read(Utils.getResourceURL("/slice-location.jpg"))));
			task.setDescription("some description some description some description some description");
			task.setRegionName("region name");
			task.setId("000001-02");
		}
		return task;
	}

	private String getJSessionId() {
		return getParameter("session");
	}

	private int getProjectId() {
		// parseInt throws NumberFormatException when the parameter is absent or not a number. init
		// calls this outside its try block, so such a failure ends init before the GUI is
		// scheduled.
		return Integer.parseInt(getParameter("project"));
	}

	private int getRegionId() {
		// The same parsing rule applies as for the project parameter.
		return Integer.parseInt(getParameter("region"));
	}

	private String getReportProblemPath() {
		return getParameter("reportProblemUrl");
	}

	private String getReportProblemUrl() {
		int port = getCodeBase().getPort();
		return getCodeBase().getProtocol() + "://" + getCodeBase().getHost()
				+ (port == -1 ? "" : ":" + port) + getContextPath() + getReportProblemPath();
	}

	/**
	 * Returns the service path relative to the context path of this
	 * application. If parameter 'servicePath' is not present then defaultly
	 * returns '/rest'.
	 */
	private String getServicePath() {
		// An explicit servicePath parameter takes precedence. Without one, /rest is used.
		if (getParameter("servicePath") != null) {
			return getParameter("servicePath");
		}
		return DEFAULT_SERVICE_PATH;
	}

	/**
	 * Returns url of the rest service, that provides access to tasks.
	 * 
	 * @return service URI
	 */
	private String getServiceUrl() {
		if (getParameter(SERVICE_URL_PARAMETER) != null) {
			return getParameter(SERVICE_URL_PARAMETER) + getServicePath();
		} else {
			System.out.println("context path=" + getContextPath());
			int port = getCodeBase().getPort();
			return getCodeBase().getProtocol() + "://" + getCodeBase().getHost()
					+ (port == -1 ? "" : ":" + port) + getContextPath() + getServicePath();
		}
	}

	/**
	 * Initialize applet
	 */
	@Override
	public void init() {
		// Context values are set before any GUI exists, so the listeners registered later can read
		// them.
		super.init();

		ApplicationContext.get().setServiceUrl(getServiceUrl());
		ApplicationContext.get().setJSessionId(getJSessionId());
		ApplicationContext.get().setProjectId(getProjectId());
		ApplicationContext.get().setRegionId(getRegionId());
		ApplicationContext.get().setTrainingMode(isTrainingMode());

		// Every task change, including a change to null, resets all metrics, so the timings and
		// counts start fresh for each task.
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("task", new ApplicationContextPropertyListener() {

			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				for (Metric metric : Metric.values()) {
					ApplicationContext.get().resetMetric(metric);
				}
			}
		}));

		// Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		Runnable doCreateAndShowGUI = new Runnable() {
			// Builds the GUI on the event-dispatching thread. On any exception, building stops,
			// the error is shown in the status label and no task is loaded.
			public void run() {
				try {
					// The Synth look and feel is loaded from laf.xml next to this class. It is
					// installed before any component is created, so every component below is built
					// under it.
					SynthLookAndFeel laf = new SynthLookAndFeel();
					laf.load(DelineationApplet.class.getResourceAsStream("laf.xml"),
							DelineationApplet.class);
					UIManager.setLookAndFeel(laf);

					JPanel bottomPanel = new JPanel(new BorderLayout());
					bottomPanel.setName("bottomPanel");

					// The progress bar is fixed at 100 px wide, and its panel is 8 px wider. It
					// stays hidden except while a request runs.
					statusProgressBar = new JProgressBar();
					Utils.setComponentSize(statusProgressBar, new Dimension(100,
							statusProgressBar.getPreferredSize().height));
					JPanel progressPanel = new JPanel();
					progressPanel.add(statusProgressBar);
					Utils.setComponentSize(progressPanel, new Dimension(100 + 8,
							progressPanel.getPreferredSize().height));
					bottomPanel.add(progressPanel, BorderLayout.LINE_START);

					statusLabel = new JLabel();
					statusLabel.setName("lblStatus");
					statusLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
					statusLabel.setBorder(new EmptyBorder(0, 2, 0, 2));
					bottomPanel.add(statusLabel, BorderLayout.CENTER);

					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("statusMessage",
									new ApplicationContextPropertyListener() {
										@Override
										public void propertyChange(
												ApplicationContextPropertyChangeEvent evt) {
											statusLabel.setText(evt.getSource()
													.getStatusMessage());
										}
									}));
					DelineationApplet.this.add(bottomPanel, BorderLayout.PAGE_END);

					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("task",
									new ApplicationContextPropertyListener() {
										@Override
										public void propertyChange(
												ApplicationContextPropertyChangeEvent evt) {
											// The Skip tooltip changes only in training mode,
											// matching its role of uploading during the review
											// phase.
											if (evt.getSource().isTrainingMode()) {
												skipTaskActionComposite
														.putValue(
																Action.SHORT_DESCRIPTION,
																Utils.getMessage("goToNextTask"));
											}
										}
									}));

					// Right column, 200 px wide, stacking from top to bottom: the button row, the
					// slice location label and image, the region title and the task notes.
					JPanel rightPanel = new JPanel();
					rightPanel.setName("rightPanel");
					rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
					Utils.setComponentSize(rightPanel, new Dimension(200,
							rightPanel.getPreferredSize().height));
					DelineationApplet.this.add(rightPanel, BorderLayout.LINE_END);

					Box rightButtonsPanel = Box.createHorizontalBox();
					Utils.setComponentSize(rightButtonsPanel, new Dimension(190, 36));
					rightButtonsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
					Dimension dimension6x36 = new Dimension(6, 36);
					Dimension dimension2x36 = new Dimension(2, 36);
					final Dimension buttonSize = new Dimension(22, 21);

					// Assigned here again, although createPaintCanvas has already set the field to
					// the same canvas.
					paintCanvas = createPaintCanvas();

					// A Ctrl+right drag scrolls the view. The current tool is saved on the first
					// drag event only, then set to null while scrolling so the drag does not
					// paint. The release restores the saved tool.
					final ScrollingMouseInputListener scrollingMouseInputAdapter = new ScrollingMouseInputListener(
							SCROLLING_MODIFIERS) {
						private DrawingTool saveDrawingTool;
						private boolean inDragging = false;

						@Override
						public void mouseDragged(MouseEvent e) {
							if (e.getModifiers() == SCROLLING_MODIFIERS) {
								if (!inDragging) {
									saveDrawingTool = ApplicationContext.get().getDrawingTool();
									inDragging = true;
								}
								ApplicationContext.get().setDrawingTool(null);
								super.mouseDragged(e);
							}
						}

						@Override
						public void mouseReleased(MouseEvent e) {
							super.mouseReleased(e);
							// Only a release that ends a scroll restores the tool. Other releases
							// leave the tool selection alone.
							if (inDragging) {
								ApplicationContext.get().setDrawingTool(saveDrawingTool);
								inDragging = false;
							}
						}
					};
					paintCanvas.addMouseMotionListener(scrollingMouseInputAdapter);
					paintCanvas.addMouseListener(scrollingMouseInputAdapter);

					sliceLocationImageLabel = new JLabel();
					sliceLocationImageLabel.setName("sliceLocationImage");
					sliceLocationImageLabel.setBorder(new LineBorder(new Color(56, 56, 56)));
					sliceLocationImageLabel.setAlignmentX(LEFT_ALIGNMENT);
					Utils.setComponentSize(sliceLocationImageLabel, new Dimension(
							SLICE_LOCATION_IMAGE_WIDTH, SLICE_LOCATION_IMAGE_HEIGHT));
					// The location image is refitted into the fixed label for each task. A null
					// task or slice clears it.
					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("task",
									new ApplicationContextPropertyListener() {
										@Override
										public void propertyChange(
												ApplicationContextPropertyChangeEvent evt) {
											BufferedImage locationImage;
											if (evt.getSource().getTask() != null
													&& evt.getSource().getTask().getSlice() != null) {
												locationImage = evt.getSource().getTask()
														.getSlice().getLocationImage();
											} else {
												locationImage = null;
											}
											Utils.setIconFitIn(sliceLocationImageLabel,
													locationImage);
										}
									}));

					rightButtonsPanel
							.add(new Filler(dimension6x36, dimension6x36, dimension6x36));

					// Created only after the canvas and the location label exist, since it is
					// given both.
					sliceSwitcher = new SliceSwitcher(paintCanvas, sliceLocationImageLabel);
					// Holding this button shows the previous slice, and releasing returns to the
					// current one, just as holding the Up arrow does.
					JButton previousSliceButton = new HoldButton(Utils.getIcon("/up.gif")) {
						private static final long serialVersionUID = 1L;

						@Override
						public void pressed() {
							sliceSwitcher.showPreviousSlice();
						}

						@Override
						public void released() {
							sliceSwitcher.showSlice();
						}
					};
					previousSliceButton.setToolTipText(Utils.getMessage("previousSlice"));
					// Enabled only when the task has a previous slice. The next-slice button below
					// follows the same rule with the next slice.
					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("task",
									new ApplicationContextPropertyListener() {
										@Override
										public void propertyChange(
												ApplicationContextPropertyChangeEvent evt) {
											previousSliceButton
													.setEnabled(evt.getSource().getTask() != null
															&& evt.getSource().getTask()
																	.getPreviousSlice() != null);
										}
									}));
					rightButtonsPanel.add(previousSliceButton);

					rightButtonsPanel
							.add(new Filler(dimension2x36, dimension2x36, dimension2x36));

					JButton nextSliceButton = new HoldButton(Utils.getIcon("/down.gif")) {
						private static final long serialVersionUID = 1L;

						@Override
						public void pressed() {
							sliceSwitcher.showNextSlice();
						}

						@Override
						public void released() {
							sliceSwitcher.showSlice();
						}
					};
					nextSliceButton.setToolTipText(Utils.getMessage("nextSlice"));
					ApplicationContext.get()
							.addListener(
									new PropertyChangeListenerProxy("task",
											new ApplicationContextPropertyListener() {
												@Override
												public void propertyChange(
														ApplicationContextPropertyChangeEvent evt) {
													nextSliceButton.setEnabled(evt.getSource()
															.getTask() != null
															&& evt.getSource().getTask()
																	.getNextSlice() != null);
												}
											}));
					rightButtonsPanel.add(nextSliceButton);

					rightButtonsPanel
							.add(new Filler(dimension2x36, dimension2x36, dimension2x36));

					rightButtonsPanel.add(createHideTruthResultButton());

					rightButtonsPanel
							.add(new Filler(dimension6x36, dimension6x36, dimension6x36));

					// The icon and tooltip sit on the composite action, so the Apply button and
					// the Ctrl+A binding share one action and one enabled state.
					uploadResultActionComposite.putValue(Action.LARGE_ICON_KEY,
							Utils.getIcon("/apply.gif"));
					uploadResultActionComposite.putValue(Action.SHORT_DESCRIPTION,
							Utils.getMessage("applyTask"));

					JButton applyButton = new JButton();
					applyButton.setName("apply");
					applyButton.setAction(uploadResultActionComposite);
					ApplicationContextPropertyListener uploadActionStateListener = new ApplicationContextPropertyListener() {
						@Override
						public void propertyChange(
								ApplicationContextPropertyChangeEvent evt) {
							// Apply needs a task and no request running; in the review phase it uploads. Skip is
							// blocked only while a request runs. Both depend on task and state, so
							// the listener is registered for each.
							uploadResultActionComposite.setEnabled(evt.getSource()
									.getTask() != null
									&& ApplicationContext.get().getState() != State.NETWORK);
							skipTaskActionComposite.setEnabled(ApplicationContext.get()
									.getState() != State.NETWORK);
						}
					};
					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("task", uploadActionStateListener));
					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("state",
									uploadActionStateListener));

					Utils.setComponentSize(applyButton, buttonSize);
					rightButtonsPanel.add(applyButton);

					rightButtonsPanel
							.add(new Filler(dimension6x36, dimension6x36, dimension6x36));

					JButton skipButton = new JButton(skipTaskActionComposite);
					skipTaskActionComposite.putValue(Action.LARGE_ICON_KEY,
							Utils.getIcon("/skip.gif"));
					skipTaskActionComposite.putValue(Action.SHORT_DESCRIPTION,
							Utils.getMessage("skipTask"));
					skipButton.setName("skip");
					rightButtonsPanel.add(skipButton);
					Utils.setComponentSize(skipButton, buttonSize);

					rightButtonsPanel
							.add(new Filler(dimension6x36, dimension6x36, dimension6x36));

					// The report URL is computed once, here, from the code base and the
					// reportProblemUrl parameter.
					JButton reportProblemButton = new JButton(new ReportProblemAction(
							getReportProblemUrl(), DelineationApplet.this.getAppletContext()));
					Utils.setComponentSize(reportProblemButton, buttonSize);
					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("task",
									new ApplicationContextPropertyListener() {
										@Override
										public void propertyChange(
												ApplicationContextPropertyChangeEvent evt) {
											reportProblemButton.setEnabled(evt.getSource()
													.getTask() != null);
										}
									}));
					rightButtonsPanel.add(reportProblemButton);

					rightButtonsPanel
							.add(new Filler(dimension6x36, dimension6x36, dimension6x36));

					JButton closeButton = new JButton(
							new CloseBrowserWindowAction(DelineationApplet.this));
					closeButton.setName("close");
					rightButtonsPanel.add(closeButton);
					Utils.setComponentSize(closeButton, buttonSize);

					rightPanel.add(rightButtonsPanel);

					JLabel sliceLocationTextLabel = new JLabel("Slice location");
					sliceLocationTextLabel.setName("sliceLocationText");
					rightPanel.add(sliceLocationTextLabel);
					Utils.setComponentSize(sliceLocationTextLabel, new Dimension(
							rightPanel.getPreferredSize().width,
							sliceLocationTextLabel.getPreferredSize().height));

					rightPanel.add(sliceLocationImageLabel);

					// A single space gives the label a text height, so the fixed size set below is
					// not zero-high before any region name arrives.
					JLabel regionTitleLabel = new JLabel(" ");
					regionTitleLabel.setName("regionTitle");
					rightPanel.add(regionTitleLabel);
					Utils.setComponentSize(regionTitleLabel, new Dimension(
							rightPanel.getPreferredSize().width,
							regionTitleLabel.getPreferredSize().height));

					final ApplicationContextPropertyListener regionTitleTextListener = new ApplicationContextPropertyListener() {
						@Override
						public void propertyChange(
								ApplicationContextPropertyChangeEvent evt) {
							// Shows the region name, followed in training mode by a space and the
							// trainingModeSuffix message. Without a task the text is cleared.
							if (evt.getSource().getTask() != null) {
								regionTitleLabel.setText(evt.getSource().getTask()
										.getRegionName()
										+ (evt.getSource().isTrainingMode() ? " "
												+ Utils.getMessage("trainingModeSuffix")
												: ""));
							} else {
								regionTitleLabel.setText(null);
							}
						}
					};
					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("task", regionTitleTextListener));

					final JTextPane taskNotes = new JTextPane();
					taskNotes.setContentType("text/html");
					taskNotes.setEditable(false);
					taskNotes.setAlignmentX(LEFT_ALIGNMENT);
					taskNotes.setMargin(INSETS_2_2_2_2);
					JScrollPane regionDescriptionScrollPane = new JScrollPane(taskNotes);
					regionDescriptionScrollPane.setAlignmentX(LEFT_ALIGNMENT);
					ApplicationContext.get().addListener(
							new PropertyChangeListenerProxy("task",
									new ApplicationContextPropertyListener() {
										@Override
										public void propertyChange(
												ApplicationContextPropertyChangeEvent evt) {
											if (evt.getSource().getTask() != null) {
												taskNotes.setText(evt.getSource().getTask()
														.getDescription());
												// The scroll pane then shows the start of the text.
												taskNotes.setCaretPosition(0);
											} else {
												taskNotes.setText(null);
											}
										}
									}));
					rightPanel.add(regionDescriptionScrollPane);

					// Scroll bars are always shown, so the viewport keeps the same size whether or
					// not zoom makes the canvas larger than the view.
					JScrollPane scrollPane = new JScrollPane(paintCanvas,
							JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
					DelineationApplet.this.add(scrollPane, BorderLayout.CENTER);

					JToolBar toolbar = new JToolBar();
					toolbar.setName("mainToolBar");
					toolbar.setOrientation(SwingConstants.VERTICAL);
					toolbar.setFloatable(false);
					DelineationApplet.this.add(toolbar, BorderLayout.LINE_START);

					// The three tool buttons share one ButtonGroup, so selecting one deselects the
					// others. They also track the context through the listeners set up in
					// createDrawingToolButton.
					final JToggleButton brushButton = createDrawingToolButton(BRUSH_TOOL,
							Utils.getIcon("/brush.gif"), Utils.getMessage("brushToolTip"));
					brushButton.setName("tbbBrush");
					final JToggleButton lineButton = createDrawingToolButton(LINE_TOOL,
							Utils.getIcon("/line.gif"), Utils.getMessage("lineToolTip"));
					lineButton.setName("tbbLine");
					final JToggleButton eraseButton = createDrawingToolButton(ERASE_TOOL,
							Utils.getIcon("/erase.gif"), Utils.getMessage("eraserToolTip"));
					eraseButton.setName("tbbErase");
					ButtonGroup drawingToolButtonGroup = new ButtonGroup();
					drawingToolButtonGroup.add(brushButton);
					drawingToolButtonGroup.add(lineButton);
					drawingToolButtonGroup.add(eraseButton);

					toolbar.add(brushButton);
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));
					toolbar.add(lineButton);
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));
					toolbar.add(eraseButton);
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));
					toolbar.addSeparator();
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					// The stroke popup button keeps its icon and width label in step with the
					// context stroke.
					ToolbarPopup brushTypePopup = createBrushStrokePopup();
					brushTypePopup.getButton().setName("tbbBrushStroke");
					brushTypePopup.getButton().setToolTipText(Utils.getMessage("brushShape"));
					toolbar.add(brushTypePopup.getButton());
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					ToolbarPopup colorPopup = new ColorPopup(DEFAULT_ICON_WIDTH);
					colorPopup.getButton().setName("tbbColor");
					colorPopup.getButton().setToolTipText("Color");
					toolbar.add(colorPopup.getButton());
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					toolbar.addSeparator();
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					ToolbarPopup brightnessPopup = new ToolbarPopup(Utils
							.getIcon("/brightness.gif"), new BrightnessSlider());
					brightnessPopup.getButton().setName("tbbBrightness");
					brightnessPopup.getButton().setToolTipText(Utils.getMessage("brightness"));
					toolbar.add(brightnessPopup.getButton());
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					ToolbarPopup contrastPopup = new ToolbarPopup(Utils
							.getIcon("/contrast.gif"), new ContrastSlider());
					contrastPopup.getButton().setName("tbbContrast");
					contrastPopup.getButton().setToolTipText(Utils.getMessage("contast"));
					toolbar.add(contrastPopup.getButton());
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					ToolbarPopup transparencyPopup = new ToolbarPopup(Utils
							.getIcon("/transparency.gif"), new TransparencySlider());
					transparencyPopup.getButton().setName("tbbTransparency");
					transparencyPopup.getButton().setToolTipText(
							Utils.getMessage("transparency"));
					toolbar.add(transparencyPopup.getButton());
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					toolbar.addSeparator();
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					ToolbarPopup zoomPopup = new ToolbarPopup(Utils.getIcon("/zoom.gif"),
							new ZoomSlider());
					zoomPopup.getButton().setName("tbbZoom");
					zoomPopup.getButton().setToolTipText(Utils.getMessage("zoom"));
					toolbar.add(zoomPopup.getButton());
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));

					toolbar.addSeparator();
					toolbar.add(Box.createRigidArea(TOOL_BAR_SPACE));
					// A second ResetToolsAction, separate from the Ctrl+R instance, with its own
					// enablement listeners.
					JButton resetButton = new JButton(new ResetToolsAction());
					resetButton.setName("tbbReset");
					toolbar.add(resetButton);

					// The key bindings read sliceSwitcher's actions, so they are filled only after
					// sliceSwitcher has been created above.
					fillInputMap();

					DelineationApplet.this.validate();

					// Start-up order: reset the tool settings, select the brush, call
					// iterateAllListeners once every listener above is registered, and only then
					// start the first task load.
					ApplicationContext.get().resetTools();

					ApplicationContext.get().setDrawingTool(BRUSH_TOOL);

					ApplicationContext.get().iterateAllListeners();

					// The first load starts only after the whole GUI is built and wired. The
					// loader's started handlers switch the context to NETWORK while it runs.
					DelineationTaskLoader taskLoader = createTaskLoader();
					taskLoader.execute();
				} catch (Exception e) {
					e.printStackTrace();
					statusLabel.setText(String.format(Utils.getMessage("error.general"),
							e.getMessage()));
					return;
				}
			}
		};
		SwingUtilities.invokeLater(doCreateAndShowGUI);
	}

	public boolean isTrainingMode() {
		// Training mode is on only when the trial parameter equals true, ignoring case. A missing
		// parameter gives false, because equalsIgnoreCase returns false for null.
		return "true".equalsIgnoreCase(getParameter("trial"));
	}
}
