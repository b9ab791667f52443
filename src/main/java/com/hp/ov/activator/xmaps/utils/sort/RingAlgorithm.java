package com.hp.ov.activator.xmaps.utils.sort;

import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Arranges {@link XNode}s into ring symmetric pattern.
 *
 * @see SugiyamaAlgorithm
 */
public class RingAlgorithm extends SugiyamaAlgorithm {

	private List<List<XNode>> xlevels;
	private Map<String, Point2D> coords;
	private int minX;
	private int minY;

	/**
	 * Arranges {@link XNode}s into ring symmetric pattern.<br>
	 * This constructor uses {@link SugiyamaAlgorithm#MARGIN} as an offset for the starting coordinates,
	 * relative to the parent XDiagram top left corner.
	 * @param xdiagram xdiagram top diagram to arrange its child {@link XNode}s
	 * @param gap the gap between rings
	 * @throws XSortException if no root nodes are found
	 */
	protected RingAlgorithm(XDiagram xdiagram, int gap) throws XSortException {
		// The superclass constructor already calls the overriding setCoordinates, so the ring
		// placement runs once there and again here.
		super( xdiagram, false, gap );
		setCoordinates(xdiagram);
	}

	/**
	 * Creates {@link RingAlgorithm} instance to arrange the {@link XNode}s visually.<br>
	 * This method uses {@link SugiyamaAlgorithm#GAP_BETWEEN_XNODES} as a default gap between rings and
	 * {@link SugiyamaAlgorithm#MARGIN} as starting x,y coordinates.
	 * @param xdiagram xdiagram to sort
	 * @throws XSortException if no root nodes are found
	 */
	public static void sort(XDiagram xdiagram) throws XSortException {
		sort(xdiagram, GAP_BETWEEN_XNODES);
	}

	/**
	 * Creates {@link RingAlgorithm} instance to arrange the {@link XNode}s visually.<br>
	 * This method uses {@link SugiyamaAlgorithm#MARGIN} as starting x,y coordinates.
	 * @param xdiagram xdiagram to sort
	 * @param gap the gap between rings
	 * @throws XSortException if no root nodes are found
	 */
	public static void sort(XDiagram xdiagram, int gap) throws XSortException {
		new RingAlgorithm( xdiagram, gap );
	}

	@Override
	protected void setCoordinates(XDiagram xdiagram) {
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		coords = new HashMap<String, Point2D>();
		xlevels = getXLevels();

		for ( int layer=0; layer<xlevels.size(); layer++ ) {
			processLayer( layer );
		}

		centerCoordinates( xdiagram );
	}

	private void processLayer( int layer ) {
		List<XNode> nodes = xlevels.get( layer );
		// Angles are whole degrees, for example 7 nodes give a step of 51 and the last node lands
		// at 357°. An empty layer would throw ArithmeticException here.
		int step = 360/nodes.size();
		// The first node sits at one step rather than 0°, so 4 nodes land at 90, 180, 270 and 360.
		int degree = step; // start with non zero angle
		// Rings widen by one gap per layer: with gap 50, layer 0 has radius 50 and layer 1 has
		// radius 100.
		int radius = getGapBetweenNodes() * (layer + 1);

		// A lone root is placed at the centre rather than on a ring.
		if ( layer == 0 && nodes.size() == 1 ) {
			radius = 0;
		}

		for ( XNode node : nodes ) {
			double rad = degree * Math.PI / 180;
			// The int cast truncates toward zero, so the ring is only approximately symmetric.
			int x = (int) (Math.cos( rad ) * radius);
			int y = (int) (Math.sin( rad ) * radius);
			degree += step;
			minX = Math.min( minX, x );
			minY = Math.min( minY, y );
			coords.put(node.getId(), new Point( x, y ));
		}
	}

	private void centerCoordinates( XDiagram xdiagram ) {
		XNode[] nodes = xdiagram.getAllXNodes();
		if ( nodes != null ) {
			// Shifts everything so the most negative coordinate becomes 0. For example, minX -50
			// moves every x by +50, and MARGIN then puts that node at 10.
			minX = minX < 0 ? Math.abs( minX ) : 0;
			minY = minY < 0 ? Math.abs( minY ) : 0;
			for ( XNode node : nodes ) {
				Point2D point = coords.get(node.getId());
				// Nodes that were not placed in any layer keep their current coordinates.
				if ( point != null ) {
					node.setX( SugiyamaAlgorithm.MARGIN + (int) (point.getX() + minX));
					node.setY( SugiyamaAlgorithm.MARGIN + (int) (point.getY() + minY));
				}
			}
		}

	}

}
