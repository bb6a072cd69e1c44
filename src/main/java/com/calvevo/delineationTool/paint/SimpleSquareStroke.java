/*
 * Provides a Stroke that outlines each straight segment of a line as the area swept by a square of
 * side lineWidth moving from the segment's start to its end. createStrokedShape flattens the input
 * path, walks its move and line segments, and appends one closed hexagon per segment to a single
 * path. Any other segment type, including a close, throws.
 */
package com.calvevo.delineationTool.paint;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

public class SimpleSquareStroke
    implements Stroke
{
	private final float lineWidth;

	public SimpleSquareStroke( float width )
	{
		lineWidth = width;
	}

	@Override
	public Shape createStrokedShape( Shape p )
	{
		GeneralPath result = new GeneralPath();
		// A flatness of 1 turns curves into line segments, so only move and line segments normally
		// reach the switch below.
		PathIterator it = new FlatteningPathIterator( p.getPathIterator( null ),
				1 );
		float points[] = new float[ 6 ];
		float lastX = 0, lastY = 0, thisX = 0, thisY = 0;
		int type = 0;
		// Each square extends halfWidth from the segment endpoint on every side; a width of 4
		// gives a 4x4 square.
		float halfWidth = getLineWidth() / 2;
		while ( !it.isDone() )
		{
			type = it.currentSegment( points );
			switch ( type )
			{
				case PathIterator.SEG_MOVETO:
					thisX = points[ 0 ];
					thisY = points[ 1 ];
					break;
				case PathIterator.SEG_LINETO:
					lastX = points[ 0 ];
					lastY = points[ 1 ];
					float x1, y1, x2, y2;
					// A product of at least zero means x and y move in the same direction, so the
					// hull joins the top-left of the upper square to the bottom-right of the lower
					// one; for width 4 from (0,0) to (10,5) the hexagon is (-2,-2), (2,-2),
					// (12,3), (12,7), (8,7), (-2,2).
					if ( ( lastX - thisX ) * ( lastY - thisY ) >= 0 )
					{
						x1 = Math.min( lastX, thisX );
						y1 = Math.min( lastY, thisY );
						x2 = Math.max( lastX, thisX );
						y2 = Math.max( lastY, thisY );
						result.moveTo( x1 - halfWidth, y1 - halfWidth );
						result.lineTo( x1 + halfWidth, y1 - halfWidth );
						result.lineTo( x2 + halfWidth, y2 - halfWidth );
						result.lineTo( x2 + halfWidth, y2 + halfWidth );
						result.lineTo( x2 - halfWidth, y2 + halfWidth );
						result.lineTo( x1 - halfWidth, y1 + halfWidth );
						result.closePath();
					}
					else
					{
						// Here x and y move in opposite directions, so x1/y1 is the upper-right
						// end; for width 4 from (0,10) to (10,0) the hexagon is (12,-2), (12,2),
						// (2,12), (-2,12), (-2,8), (8,-2).
						x1 = Math.max( lastX, thisX );
						y1 = Math.min( lastY, thisY );
						x2 = Math.min( lastX, thisX );
						y2 = Math.max( lastY, thisY );
						result.moveTo( x1 + halfWidth, y1 - halfWidth );
						result.lineTo( x1 + halfWidth, y1 + halfWidth );
						result.lineTo( x2 + halfWidth, y2 + halfWidth );
						result.lineTo( x2 - halfWidth, y2 + halfWidth );
						result.lineTo( x2 - halfWidth, y2 - halfWidth );
						result.lineTo( x1 - halfWidth, y1 - halfWidth );
						result.closePath();
					}
					// The next segment starts where this one ends.
					thisX = lastX;
					thisY = lastY;
					break;
				default:
					throw new IllegalArgumentException(
							"This stoke can be used only for drawLine operation!" );
			}
			it.next();
		}
		return result;
	}

	public float getLineWidth()
	{
		return lineWidth;
	}

	@SuppressWarnings( "unused" )
	private void printSegment( PathIterator it )
	{
		// Prints the segment type and only its first coordinate pair.
		float points[] = new float[ 6 ];
		int type = it.currentSegment( points );
		String typeStr;
		switch ( type )
		{
			case PathIterator.SEG_MOVETO:
				typeStr = "SEG_MOVETO";
				break;
			case PathIterator.SEG_LINETO:
				typeStr = "SEG_LINETO";
				break;
			case PathIterator.SEG_CLOSE:
				typeStr = "SEG_CLOSE";
				break;
			default:
				typeStr = Integer.toString( type );
				break;
		}
		System.out.println( String.format( "Segment %s (%f, %f)", typeStr,
				points[ 0 ], points[ 1 ] ) );
	}
}
