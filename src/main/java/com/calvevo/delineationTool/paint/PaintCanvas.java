/*
 * Builds a zoomable Swing canvas where the user paints onto a transparent ARGB layer over a
 * background picture, with an optional truth-result layer and a tool overlay on top. All layers
 * are kept at the background image's size in image coordinates. paint converts the screen clip to
 * image coordinates, composes the layers into resultImage, then scales that frame by the integer
 * zoom onto the screen. Mouse events go to the current DrawingTool, which gets init on install and
 * release on replacement. The drawing and truth layers are rebuilt lazily whenever the background
 * size changes.
 */
package com.calvevo.delineationTool.paint;

import com.calvevo.delineationTool.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class PaintCanvas
    extends JComponent
    implements MouseListener, MouseMotionListener
{
	/**
	 * ARGB value 0 is fully transparent black, so clearing with it erases the drawing layer to
	 * nothing.
	 */
	private static final Color TRANSPARENT_COLOR = new Color( 0, true );
	private static final Color BACKGROUND_COLOR = Color.BLACK;
	private static final int DEFAULT_CANVAS_HEIGHT = 600;
	private static final int DEFAULT_CANVAS_WIDTH = 800;

	private static final int BACKGROUND_IMAGE_TYPE = BufferedImage.TYPE_INT_ARGB;
	private static final long serialVersionUID = -8464727115363997975L;

	private static void printTicks( List< Long > ticks )
	{
		StringBuilder message = new StringBuilder();
		for ( int i = 0; i < ticks.size() - 2; i++ )
		{
			message.append( ticks.get( i + 1 ) - ticks.get( i ) );
			message.append( " " );
		}
		message.append( "total: " );
		message.append( ticks.get( ticks.size() - 1 ) - ticks.get( 0 ) );
		System.out.println( message );
	}

	private DrawingTool drawingTool;
	private BufferedImage drawingImage;
	private Image image;
	private BufferedImage backgroundImage;
	private float contrast = 1;
	private float brightness = 0;
	private float transparency = 0.3f;
	/**
	 * Integer magnification of at least 1; screen coordinates are image coordinates multiplied by
	 * it.
	 */
	private int zoom = 1;
	private boolean showToolOverlay = true;
	/**
	 * Offscreen frame at image resolution, reused across paints while the background size stays
	 * the same.
	 */
	private BufferedImage resultImage = null;
	private boolean showDrawingImage = true;
	/**
	 * When set, getDrawingImage keeps its current size even if the background changes, so strokes
	 * are not resized.
	 */
	private boolean drawingImageLocked = false;
	private boolean showTruthResult = false;
	private BufferedImage truthResultImage;
	/**
	 * Background-sized ARGB copy of truthResultImage; reset to null by setTruthResultImage so it
	 * is rebuilt on next use.
	 */
	private BufferedImage compatibleTruthResultImage;

	public PaintCanvas()
	{
		addMouseListener( this );
		addMouseMotionListener( this );
		// Swing double buffering is off for this component; paint builds each frame in resultImage
		// and copies it to the screen in one draw.
		setDoubleBuffered( false );
		setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
	}

	private void checkNotLessThanZero( String name, float value )
	{
		if ( value < 0 )
		{
			throw new IllegalArgumentException( String.format(
					"Illegal %s, actual: %f, expected >= 0.", name, value ) );
		}
	}

	public void clearDrawing()
	{
		// clearRect fills with the graphics background colour, which here is fully transparent, so
		// every pixel of the layer is erased.
		Graphics2D g = getDrawingImage().createGraphics();
		g.setBackground( TRANSPARENT_COLOR );
		g.clearRect( 0, 0, getDrawingImage().getWidth(),
				getDrawingImage().getHeight() );
		repaint();
	}

	private void drawBackground( Graphics2D g, Rectangle clip )
	{
		if ( g == null )
		{
			throw new NullPointerException( "Destination graphics is null." );
		}
		if ( clip == null )
		{
			throw new NullPointerException( "Clip bounds is null" );
		}
		// draw background
		Rectangle zoomedOutClipRect = zoomOutClipBounds( clip );
		// zoomOutClipBounds can yield a zero or negative size when the clip lies beyond the image,
		// and getSubimage would reject that.
		if ( zoomedOutClipRect.width > 0 && zoomedOutClipRect.height > 0 )
		{
			// Only the dirty part is drawn, with the brightness/contrast op, at its
			// image-coordinate position in resultImage.
			BufferedImage backgroundSubimage = getBackgroundImage().getSubimage(
					zoomedOutClipRect.x, zoomedOutClipRect.y,
					zoomedOutClipRect.width, zoomedOutClipRect.height );
			g.drawImage( backgroundSubimage, getBackgroundImageOp(),
					zoomedOutClipRect.x, zoomedOutClipRect.y );
		}
	}

	private void drawToolOverlay( Graphics2D g )
	{
		// The overlay is drawn only while the mouse is over the component and the tool supplies
		// both an image and a position.
		if ( drawingTool != null && drawingTool.getOverlayImage( this ) != null
				&& drawingTool.getOverlayPosition( this ) != null
				&& getMousePosition() != null )
		{
			if ( drawingTool.getOverlayComposite() != null )
			{
				g.setComposite( drawingTool.getOverlayComposite() );
			}
			// The overlay is placed at the tool's position in image coordinates, since it is drawn
			// into resultImage before zooming.
			g.drawImage( drawingTool.getOverlayImage( this ),
					Utils.createTransparencyRescaleOp( 0.5f, 4 ), drawingTool
							.getOverlayPosition( this ).x, drawingTool
							.getOverlayPosition( this ).y );
		}
	}

	private void drawTruthResult( Graphics2D g, Rectangle clip )
	{
		if ( g == null )
		{
			throw new NullPointerException( "Destination graphics is null." );
		}
		if ( clip == null )
		{
			throw new NullPointerException( "Clip bounds is null" );
		}
		Rectangle zoomedOutClip = zoomOutClipBounds( clip );
		// The clip is computed even when the layer is hidden; nothing is drawn unless
		// showTruthResult is set and the clip has area.
		if ( showTruthResult && zoomedOutClip.width > 0
				&& zoomedOutClip.height > 0 )
		{
			g.drawImage( getCompatibleTruthResultImage().getSubimage(
					zoomedOutClip.x, zoomedOutClip.y, zoomedOutClip.width,
					zoomedOutClip.height ), zoomedOutClip.x, zoomedOutClip.y,
					null );
		}
	}

	private void drawUserDrawing( Graphics2D g, Rectangle clip )
	{
		if ( g == null )
		{
			throw new NullPointerException( "Destination graphics is null." );
		}
		if ( clip == null )
		{
			throw new NullPointerException( "Clip bounds is null" );
		}
		// A locked drawing image can be smaller than the background, so the clip is kept inside it.
		Rectangle zoomedOutClipRect = zoomOutClipBounds( clip ).intersection(
				new Rectangle( getDrawingImage().getWidth(), getDrawingImage().getHeight() ) );
		// The clip here is the intersection above, so a locked layer smaller than the background
		// is drawn only where it exists.
		if ( showDrawingImage && zoomedOutClipRect.width > 0
				&& zoomedOutClipRect.height > 0 )
		{
			g.drawImage( getDrawingImage().getSubimage( zoomedOutClipRect.x,
					zoomedOutClipRect.y, zoomedOutClipRect.width,
					zoomedOutClipRect.height ), getDrawingImageTransparencyOp(),
					zoomedOutClipRect.x, zoomedOutClipRect.y );
		}
	}

	private BufferedImage getBackgroundImage()
	{
		// Built once and cached; setImage clears the cache so the next call rebuilds it at the new
		// image's size, or at 800x600 with no image.
		if ( backgroundImage == null )
		{
			int canvasWidth;
			int canvasHeight;
			if ( image != null )
			{
				// Image.getWidth(null) returns -1 until the image's size is known, so the image
				// must be fully loaded before the first paint.
				canvasWidth = image.getWidth( null );
				canvasHeight = image.getHeight( null );
			}
			else
			{
				canvasWidth = DEFAULT_CANVAS_WIDTH;
				canvasHeight = DEFAULT_CANVAS_HEIGHT;

			}
			backgroundImage = new BufferedImage( canvasWidth, canvasHeight,
					BACKGROUND_IMAGE_TYPE );
			Graphics2D graphics = backgroundImage.createGraphics();
			graphics.setBackground( BACKGROUND_COLOR );
			graphics.clearRect( 0, 0, backgroundImage.getWidth(),
					backgroundImage.getHeight() );
			if ( image != null )
			{
				graphics.drawImage( image, 0, 0, null );
			}
		}
		return backgroundImage;
	}

	private RescaleOp getBackgroundImageOp()
	{
		return Utils.createBrightnessContrastRescaleOp( getBackgroundImage()
				.getRaster().getNumBands(), brightness, contrast );
	}

	public float getBrightness()
	{
		return brightness;
	}

	private BufferedImage getCompatibleTruthResultImage()
	{
		int backgroundWidth = getBackgroundImage().getWidth();
		int backgroundHeight = getBackgroundImage().getHeight();
		// Rebuilt when the background size differs; the truth image is copied at the origin, and
		// any part beyond the background is cut off.
		boolean backgroundImageSizeChanged = compatibleTruthResultImage != null
				&& ( compatibleTruthResultImage.getWidth() != backgroundWidth || compatibleTruthResultImage
						.getHeight() != backgroundHeight );
		if ( compatibleTruthResultImage == null || backgroundImageSizeChanged )
		{
			compatibleTruthResultImage = new BufferedImage(
					backgroundWidth,
					backgroundHeight,
					BufferedImage.TYPE_INT_ARGB );
			if ( truthResultImage != null )
			{
				compatibleTruthResultImage.createGraphics().drawRenderedImage(
						truthResultImage,
						AffineTransform.getTranslateInstance( 0, 0 ) );
			}
		}
		return compatibleTruthResultImage;
	}

	public float getContrast()
	{
		return contrast;
	}

	public BufferedImage getDrawingImage()
	{
		int backgroundWidth = getBackgroundImage().getWidth();
		int backgroundHeight = getBackgroundImage().getHeight();
		// Unless locked, the layer follows the background size: a new image is made and the old
		// strokes are copied at the origin, so growing keeps them and shrinking crops the right
		// and bottom edges.
		boolean backgroundImageSizeChanged = drawingImage != null
				&& ( drawingImage.getWidth() != backgroundWidth || drawingImage
						.getHeight() != backgroundHeight );
		if ( drawingImage == null
				|| ( backgroundImageSizeChanged && !drawingImageLocked ) )
		{
			BufferedImage old = drawingImage;
			drawingImage = new BufferedImage( backgroundWidth, backgroundHeight,
					BufferedImage.TYPE_INT_ARGB );
			// A null old image means first creation, which starts fully transparent.
			if ( old != null )
			{
				drawingImage.createGraphics().drawRenderedImage( old,
						AffineTransform.getTranslateInstance( 0, 0 ) );
			}
		}
		return drawingImage;
	}

	private RescaleOp getDrawingImageTransparencyOp()
	{
		return Utils.createTransparencyRescaleOp( transparency,
				getDrawingImage().getRaster().getNumBands() );
	}

	public DrawingTool getDrawingTool()
	{
		return drawingTool;
	}

	public Image getImage()
	{
		return image;
	}

	private BufferedImage getResultImage()
	{
		// Reallocated only on a size change; old pixels are not cleared, because every paint
		// redraws the background over the clip.
		if ( resultImage == null
				|| resultImage.getWidth() != getBackgroundImage().getWidth()
				|| resultImage.getHeight() != getBackgroundImage().getHeight() )
		{
			resultImage = new BufferedImage( getBackgroundImage().getWidth(),
					getBackgroundImage().getHeight(),
					BufferedImage.TYPE_INT_ARGB );
		}
		return resultImage;
	}

	public float getTransparency()
	{
		return transparency;
	}

	public BufferedImage getTruthResultImage()
	{
		return truthResultImage;
	}

	public int getZoom()
	{
		return zoom;
	}

	public boolean isDrawingImageLocked()
	{
		return drawingImageLocked;
	}

	public boolean isShowDrawingImage()
	{
		return showDrawingImage;
	}

	public boolean isShowToolOverlay()
	{
		return showToolOverlay;
	}

	public boolean isShowTruthResult()
	{
		return showTruthResult;
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
		if ( drawingTool != null && isEnabled() )
		{
			drawingTool.mouseClicked( this, e );
		}
	}

	@Override
	public void mouseDragged( MouseEvent e )
	{
		if ( drawingTool != null && isEnabled() )
		{
			drawingTool.mouseDragged( this, e );
		}
	}

	@Override
	public void mouseEntered( MouseEvent e )
	{
		if ( drawingTool != null && isEnabled() )
		{
			drawingTool.mouseEntered( this, e );
		}
	}

	@Override
	public void mouseExited( MouseEvent e )
	{
		if ( drawingTool != null && isEnabled() )
		{
			drawingTool.mouseExited( this, e );
		}
	}

	@Override
	public void mouseMoved( MouseEvent e )
	{
		if ( drawingTool != null && isEnabled() )
		{
			drawingTool.mouseMoved( this, e );
		}
	}

	@Override
	public void mousePressed( MouseEvent e )
	{
		if ( drawingTool != null && isEnabled() )
		{
			drawingTool.mousePressed( this, e );
		}
	}

	@Override
	public void mouseReleased( MouseEvent e )
	{
		if ( drawingTool != null && isEnabled() )
		{
			drawingTool.mouseReleased( this, e );
		}
	}

	@Override
	public void paint( Graphics g )
	{
		List< Long > ticks = new ArrayList< Long >();
		ticks.add( System.currentTimeMillis() );

		// Composition order is background, user drawing, truth result, then tool overlay, each
		// limited to the screen clip converted to image coordinates.
		BufferedImage resultImg = getResultImage();
		Graphics2D resultGraphics = resultImg.createGraphics();

		Graphics2D g2d = ( Graphics2D ) g;
		ticks.add( System.currentTimeMillis() );
		drawBackground( resultGraphics, g2d.getClipBounds() );
		ticks.add( System.currentTimeMillis() );
		drawUserDrawing( resultGraphics, g2d.getClipBounds() );
		ticks.add( System.currentTimeMillis() );
        drawTruthResult(resultGraphics, g2d.getClipBounds());
		ticks.add( System.currentTimeMillis() );
        if ( showToolOverlay )
        {
            drawToolOverlay(resultGraphics);
            ticks.add( System.currentTimeMillis() );
        }

        // The whole component is first filled with its background colour, so any area outside the
        // zoomed image shows that colour.
        g2d.setColor( getBackground() ); 
        g2d.fillRect( 0, 0, getWidth(), getHeight() );
        ticks.add( System.currentTimeMillis() );
        int zoomedInBackgroundWidth = toScreenCoordinates( getBackgroundImage()
                .getWidth() );
        int zoomedInBackgroundHeight = toScreenCoordinates( getBackgroundImage()
                .getHeight() );
        // Src copies the ARGB frame as is instead of blending it with the fill below.
        g2d.setComposite( AlphaComposite.Src );
        g2d.drawImage( resultImg, 0, 0, zoomedInBackgroundWidth, zoomedInBackgroundHeight, null );
        ticks.add( System.currentTimeMillis() );
        Dimension size = new Dimension( zoomedInBackgroundWidth, zoomedInBackgroundHeight ); 
        // The preferred size tracks the zoomed image size, for example 800x600 at zoom 2 gives
        // 1600x1200; revalidate lets an enclosing layout or scroll pane adapt.
        if ( !getPreferredSize().equals( size ) )
        {
            setPreferredSize( size );
            revalidate();
            ticks.add( System.currentTimeMillis() );
        }

	}

	public void setBrightness( float brightness )
	{
		this.brightness = brightness;
		repaint();
	}

	public void setContrast( float contrast )
	{
		checkNotLessThanZero( "contrast", contrast );
		this.contrast = contrast;
		repaint();
	}

	public void setDrawingImage( BufferedImage drawingImage )
	{
		// The old drawing is erased first; the new one is drawn at the origin into the
		// background-sized layer, and any part outside it is cut off.
		clearDrawing();
		if ( drawingImage != null )
		{
			Graphics2D graphics2D = getDrawingImage().createGraphics();
			graphics2D.drawImage( drawingImage, 0, 0, null );
		}
	}

	public void setDrawingImageLocked( boolean drawingImageLocked )
	{
		this.drawingImageLocked = drawingImageLocked;
	}

	public void setDrawingTool( DrawingTool drawingTool )
	{
		// Reinstalling the same tool is a no-op, so it is not released and re-initialised.
		if ( drawingTool == this.drawingTool )
		{
			return;
		}
		if ( this.drawingTool != null )
		{
			this.drawingTool.release();
		}
		this.drawingTool = drawingTool;
		if ( drawingTool != null )
		{
			drawingTool.init( this );
		}
		repaint();
	}

	public void setImage( Image image )
	{
		this.image = image;
		// Dropping the cached background makes the next paint rebuild it, and the drawing and
		// truth layers then resize to match.
		backgroundImage = null;
		repaint();
	}

	public void setShowDrawingImage( boolean showDrawingImage )
	{
		// No repaint is requested; the change shows at the next paint.
		this.showDrawingImage = showDrawingImage;
	}

	public void setShowToolOverlay( boolean showOverlay )
	{
		showToolOverlay = showOverlay;
	}

	public void setShowTruthResult( boolean showTruthResult )
	{
		this.showTruthResult = showTruthResult;
		repaint();
	}

	public void setTransparency( float transparency )
	{
		if ( transparency > 1 || transparency < 0 )
		{
			throw new IllegalArgumentException( String.format(
					"Illegal transparency, actual: %f, excpected 0..1",
					transparency ) );
		}
		this.transparency = transparency;
		repaint();
	}

	public void setTruthResultImage( BufferedImage truthResultImage )
	{
		this.truthResultImage = truthResultImage;
		// Dropping the cached copy forces getCompatibleTruthResultImage to rebuild it from the new
		// image.
		compatibleTruthResultImage = null;
	}

	public void setZoom( int zoom )
	{
		if ( zoom == this.zoom )
		{
			return;
		}
		// An unchanged zoom returns before this check, so the current valid value never throws.
		if ( zoom < 1 )
		{
			throw new IllegalArgumentException( String.format(
					"Illegal zoom, actual: %d, expected >= 1.", zoom ) );
		}
		this.zoom = zoom;
		repaint();
	}

	public int toScreenCoordinates( int coordinateValue )
	{
		return coordinateValue * zoom;
	}

	public int zoomOut( int coordinateValue )
	{
		// Integer division truncates, so at zoom 3 the screen coordinate 10 maps to image
		// coordinate 3.
		return coordinateValue / zoom;
	}

	private int zoomOutClip( int x, int clipWidth, int maxWidth )
	{
		// Two extra pixels cover the cells that truncation leaves partly outside; at zoom 3 a clip
		// at x 10 and width 7 gives x 3 and width 7/3+2 = 4, covering screen 9..20. Near the edge
		// the width is cut to maxWidth - x, for example 1 at x 799 of 800.
		if ( x + zoomOut( clipWidth ) + 2 < maxWidth )
		{
			return zoomOut( clipWidth ) + 2;
		}
		else
		{
			return maxWidth - x;
		}
	}

	private Rectangle zoomOutClipBounds( Rectangle clipBounds )
	{
		// Negative clip origins are raised to 0 so getSubimage never gets a negative position.
		int zoomedOutClipX = Math.max( zoomOut( clipBounds.x ), 0 );
		int zoomedOutClipY = Math.max( zoomOut( clipBounds.y ), 0 );
		int zoomedOutClipWidth = zoomOutClip( zoomedOutClipX, clipBounds.width,
				getBackgroundImage().getWidth() );
		int zoomedOutClipHeight = zoomOutClip( zoomedOutClipY,
				clipBounds.height, getBackgroundImage().getHeight() );
		return new Rectangle( zoomedOutClipX, zoomedOutClipY,
				zoomedOutClipWidth, zoomedOutClipHeight );
	}
}
