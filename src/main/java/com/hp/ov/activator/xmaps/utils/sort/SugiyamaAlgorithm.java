package com.hp.ov.activator.xmaps.utils.sort;

import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XPort;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sugiyama (Graph Drawing Algorithm) Implementation.
 *
 *
 * <br>
 * <br>
 * <b>This algorithm arranges diagram elements in following steps:</b>
 * <br>
 * <li>Arrays node's levels according to position to its root and its consumers; </li>
 * <li>minimizeCrosses of the edges between each node in current and from next levels; </li>
 * <li>Centers the graphs by minimizing distances between each node and its relatives; </li>
 * <li>Calculates coordinates according to level position and center position obtained in previous step </li>
 * <br>
 * Currently, the graph can be aligned either vertically or horizontally only. <br>
 * <br>
 *
 */
public class SugiyamaAlgorithm {
   /**
    * Margin the arrangement algorithm uses for x,y coordinates of central {@link XNode} relative to the parent XDiagram
    */
   public static final int MARGIN = 10;
   /**
    * Default gab between {@link XNode}s in arrangement algorithm
    */
   public static final int GAP_BETWEEN_XNODES = 50;
   /**
    * Total max nuber of iterations allowed for calculations
    */
   private static final int MAX_ITERATIONS = 100;

	/**
	 * One SXNode per diagram node, in getAllXNodes order; getSXNode looks them up by identity.
	 */
	private List<SXNode> allsnodes;
	/**
	 * Indexed by level. A level can be an empty list when addToLevel skips over it.
	 */
	private List<List<SXNode>> xlevels;
	/**
	 * Stops the depth-first level assignment from revisiting nodes, so cycles terminate.
	 */
	private List<XNode> visited;
	private final boolean vertical;
	private final int gap;

   /**
    * Bigest level size found during calculation can be used to determine movable range for each {@link XNode}
    */
   protected int gridSize = Integer.MIN_VALUE;
	
	/**
    * Sugiyama (Graph Drawing Algorithm) Implementation.
    * <br>
    * <br>
    * <b>This algorithm arranges diagram elements in following steps:</b>
    * <br>
    * <li>Arrays node's levels according to position to its root and its consumers; </li>
    * <li>minimizeCrosses of the edges between each node in current and from next levels; </li>
    * <li>Centers the graphs by minimizing distances between each node and its relatives; </li>
    * <li>Calculates coordinates according to level position and center position obtained in previous step </li>
    * <br>
    * Currently, the graph can be aligned either vertically or horizontally only. <br>
    * <br>
	 * @param xdiagram xdiagram to sort
	 * @param vertical align connected {@link XNode}s in vertical direction if the parameter value is set to true,
	 * align connected {@link XNode}s in horizontal direction otherwise.
	 * @param gap the gap between {@link XNode}s
	 * @throws XSortException if no root nodes are found
    */
	protected SugiyamaAlgorithm(XDiagram xdiagram, boolean vertical, int gap) throws XSortException {
		this.vertical = vertical;
		this.gap = gap;
		
		XNode[] xnodes = xdiagram.getAllXNodes();
		// With no nodes nothing is computed and xlevels stays null.
		if (xnodes != null) {
			allsnodes = new ArrayList<SXNode>(xnodes.length);
			for(XNode xn : xnodes) {
		      final SXNode sxnode = new SXNode(xn);
			   allsnodes.add(sxnode);
			}
			// getRootNodes also sets level 0 on every root it returns.
			final List<XNode> rootNodes = getRootNodes( xnodes, xdiagram );
			if (rootNodes == null || rootNodes.isEmpty()) {
			   throw new XSortException( MsgHandler.getString("185","Unable to sort XDiagram - no root nodes found")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Order matters: minimizeCrosses and center read the levels built here.
			// setCoordinates, which subclasses override, runs last and before any subclass field
			// initialisers.
			toLevels( rootNodes );
			minimizeCrosses( xlevels );
			center( xlevels );
			setCoordinates( xdiagram );
		}
	}

   /**
    * Returns the currently used gab between {@link XNode}s.
    * @return the currently gab between {@link XNode}s
    */
   protected int getGapBetweenNodes() {
      return gap;
   }

   /**
    * Returns {@link XNode}s sorted by layers based on its parent {@link XNode}.
    * Root {@link XNode}s have their {@link XNode#getLevel()} value set to zero,
    * {@link XNode}s they are linked to have current {@link XNode#getLevel()} + 1,
    * and so on, until all {@link XNode}s are processed.
    * @return {@link XNode}s sorted by layers
    */
   protected List<List<XNode>> getXLevels() {
      // Returns null before toLevels has run. The lists are new, but the XNodes are the same
      // objects.
      List<List<XNode>> nodes = null;
      if (xlevels != null) {
         nodes = new ArrayList<List<XNode>>( xlevels.size() );
         for (List<SXNode> sxnodes : xlevels) {
            List<XNode> layer = new ArrayList<XNode>( sxnodes.size() );
            for (SXNode sxnode: sxnodes) {
               layer.add( sxnode.getXnode() );
            }
            nodes.add(layer);
         }
      }
      return nodes;
   }

   /**
    * Sets {@link XNode}s coordinates according to the arrangement algorithm
    * @param xdiagram diagram to arrange
    */
   protected void setCoordinates(XDiagram xdiagram) {
		int maxLevelSize = 0;
		if (xdiagram.getAllXNodes() != null) {
			for (List<SXNode> level : xlevels) {
				if (level != null) {
					maxLevelSize = Math.max(maxLevelSize, level.size());
				}
			}
			for (int i = 0; i < xlevels.size(); ++i) {
				List<SXNode> level = xlevels.get(i);
				if (level != null && !level.isEmpty()) {
					// Narrower levels are spread over the widest level's span. With max 4, gap 50
					// and a level of 2, the step is 100, the start is 10+25=35, and the positions
					// are 35 and 135. A full level gives 10, 60, 110 and 160.
					int levelStepSize = maxLevelSize * gap / level.size();
					int startCoord = MARGIN + (levelStepSize - gap) / 2;
					// The level index fixes the other axis; level 2 with gap 50 gives 110.
					int fixedpos = MARGIN + gap * i;
					for (int j = 0; j < level.size(); ++j) {
						SXNode sxnode = level.get(j);
						// Placement uses the node's index j in its level list.
						int sxnodepos = startCoord + j * levelStepSize;
						// set coordinates
						if (vertical){
						   sxnode.getXnode().setX(fixedpos);
						   sxnode.getXnode().setY(sxnodepos); 
						} else {
						   sxnode.getXnode().setX(sxnodepos);
						   sxnode.getXnode().setY(fixedpos);
						}
					}
				}
			}
		}
	}

   /**
    * Arranges {@link XNode}s of selected {@link XDiagram}.
    * <br>
    * This method is equivalent to {@link SugiyamaAlgorithm#sort(XDiagram, boolean, int)}
    * used with {@link SugiyamaAlgorithm#GAP_BETWEEN_XNODES} parameter value.
    * @param xdiagram xdiagram to sort
    * @param vertical align connected {@link XNode}s in vertical direction if the parameter value is set to true,
    * align connected {@link XNode}s in horizontal direction otherwise.
    * @throws XSortException if no root nodes are found
    */
	public static void sort(XDiagram xdiagram, boolean vertical) throws XSortException {
		sort( xdiagram, vertical, GAP_BETWEEN_XNODES );
	}

	/**
    * Arranges {@link XNode}s of the parent {@link XDiagram} in vertical or horizontal direction using custom gap.
    * @param xdiagram xdiagram to sort
    * @param vertical align connected {@link XNode}s in vertical direction if the parameter value is set to true,
    * align connected {@link XNode}s in horizontal direction otherwise.
    * @param gap gap to use
    * @throws XSortException if no root nodes are found
    */
	public static void sort(XDiagram xdiagram, boolean vertical, int gap) throws XSortException {
	   new SugiyamaAlgorithm( xdiagram, vertical, gap );
	}

	private List<XNode> getRootNodes(XNode[] xnodes, XDiagram xdiagram) {
		List<XNode>  rootNodes = new ArrayList<XNode>();
		if (xnodes != null) {
			for (XNode xnode : xnodes) {
				if (isRootNode(xnode, xdiagram)) {
					xnode.setLevel( 0 );
					rootNodes.add( xnode );
				}
			}
		}
		return rootNodes;
	}

	/**
	 * A node already at level 0 is a root; otherwise it is a root only if no connection ends at
	 * it. With no connections, every node is a root.
	 */
	private boolean isRootNode(XNode xnode, XDiagram xdiagram) {

		boolean rootnode = true;

		// A node is a root node if its level is 0 or no connection has it as destination
		if ( xnode.getLevel() != 0 ) {
			XConnection[] xconns = xdiagram.getAllXConnections();
			if (xconns != null) {
				for (XConnection xconn : xconns) {
					// Compares by identity and stops at the first connection that ends at this
					// node.
					rootnode = xconn.getDestination().getXNode() != xnode;
					if (!rootnode) {
						break;
					}
				}
			}
		}
		return rootnode;
	}
	
	/**
	 * Linear scan by identity; returns null for a node not in allsnodes.
	 */
	private SXNode getSXNode(XNode xnode) {
		SXNode sxnode = null;
		if (allsnodes != null) {
			for (SXNode aSXnode : allsnodes) {
				if (aSXnode.getXnode() == xnode) {
					sxnode = aSXnode;
					break;
				}
			}
		}
		return sxnode;
	}

	private void toLevels(List<XNode> rootNodes) {
		xlevels = new ArrayList<List<SXNode>>();
		visited = new ArrayList<XNode>();

		for (XNode node : rootNodes) {
			addToLevel(getSXNode(node), 0);
		}
	}

	private void addToLevel(SXNode node, int level) {
		// Integer.MIN_VALUE marks an unassigned level; any other level already set wins over the
		// requested one.
		level = node.getXnode().getLevel() == Integer.MIN_VALUE ? level : node.getXnode().getLevel();
		List<SXNode> levelList;
		// Fills any skipped levels with empty lists. For example, size 1 and level 3 adds empty
		// lists at 1 and 2, then a new list at 3.
		if (xlevels.size() <= level)  {
			for (int i = xlevels.size(); i < level; i++) {
				List<SXNode> newList = new ArrayList<SXNode>();
				xlevels.add(i, newList);
			}
			levelList = new ArrayList<SXNode>();
			xlevels.add(level, levelList);
		} else {
			levelList = xlevels.get(level);
		}
		// A node reached again, through a cycle or a shared child, stays in the level where it was
		// first added.
		if (!visited.contains(node.getXnode())) {
			visited.add( node.getXnode() );
			// add Node id as fictitious, will be corrected after minimizeCrosses
			node.setEdgeCrossesIndicator( levelList.size() );
			node.getXnode().setLevel(level);
			levelList.add(node);

			// Neighbours include the node's parent, but that parent is already visited and is
			// ignored.
			List<XNode> connected = getConnectedNodes(  node.getXnode() );
			if (connected != null) {
				for (XNode xn : connected) {
					addToLevel(getSXNode(xn), level + 1);
				}
			}
		}
		// set max level size
		if (levelList.size() > gridSize) {
			gridSize = levelList.size();
		}
	}
	
	
	/**
	 * Returns the {@link XNode}s at the other end of each connection attached to
	 * the ports of the given {@link XNode}, both incoming and outgoing.
	 * @param xnode node whose neighbours are collected
	 * @return the connected nodes, or null if the node has no ports
	 */
	private List<XNode> getConnectedNodes( XNode xnode) {
		List<XNode> xnodes = null;

		XPort[] xports = xnode.getXports();
		if (xports != null) {
			xnodes = new ArrayList<XNode>(xports.length);
			for (XPort port : xports) {
				// Takes the far end of the connection; for a self-loop this is the node itself. A
				// neighbour appears once per port, so duplicates are possible.
				XNode node = port.getXConnection().getDestination().getXNode();
				if (node == xnode ) {
					node = port.getXConnection().getOrigin().getXNode();
				}
				xnodes.add(node);
			}
		}
		return xnodes;
	}

	/**
	 * Sweeps down the levels and then back up. It stops when a full sweep counts nothing out of
	 * order, or after MAX_ITERATIONS.
	 */
	private void minimizeCrosses(List<List<SXNode>> levels) {
		boolean repeat = true;
		for (int i = 0; repeat && i < MAX_ITERATIONS; i++) {
		   int sum = 0;
			for (int j = 0; j < levels.size() - 1; j++) {
				sum += minimizeCrosses( levels, true, j );
			}
			for (int j = levels.size()-1; j >= 1; j--) {
				sum += minimizeCrosses( levels, false, j );
			}
			repeat = sum != 0;
		}
	}

	/**
	 * Returns how many entries of the level differ from indicator-sorted order, then puts the
	 * level in that order.
	 */
	private int minimizeCrosses(List<List<SXNode>> levels, boolean forward, int currentLevelPos) {
		int sum = 0;
	   List<SXNode> level = levels.get(currentLevelPos);
	   SXNode[] levelindex = level.toArray(new SXNode[0]);
	   // compareTo sorts by descending indicator; indicators closer than 0.001 compare as equal.
	   Arrays.sort(levelindex);
	   for (int ix = 0; ix < levelindex.length; ix++) {
		   if (levelindex[ix].getEdgeCrossesIndicator()
				   != level.get(ix).getEdgeCrossesIndicator()) {
			   sum++;
		   }
		   level.set(ix, levelindex[ix]);
	   }

	   // compute the edgeCrossesIndicator indicators of connected nodes of adjacent levels
	   for (SXNode sxnode : level) {
		   List<XNode> connected = getConnectedNodes(sxnode.getXnode());
		   for (XNode xn : connected) {
			   final SXNode connectedSXNode = getSXNode(xn);
			   if (forward && connectedSXNode != null && connectedSXNode.getXnode().getLevel() > currentLevelPos) {
				   connectedSXNode.addToEdgeCrossesIndicator(sxnode.getEdgeCrossesIndicator());
			   }
			   if (!forward && connectedSXNode != null && connectedSXNode.getXnode().getLevel() < currentLevelPos) {
				   connectedSXNode.addToEdgeCrossesIndicator(sxnode.getEdgeCrossesIndicator());
			   }
		   }
	   }
	   return sum;
	}

	private void center(List<List<SXNode>> levels) {
		
		// compute priorities of nodes
		for (SXNode sxnode :  allsnodes) {
			// Priority counts connections to nodes in other levels, so heavily linked nodes push
			// lighter ones aside.
			List<XNode> connected = getConnectedNodes(sxnode.getXnode());
			if (connected != null)
			   for (XNode xn : connected) {
					// Assumes every neighbour has an SXNode.
					if (getSXNode(xn).getXnode().getLevel() != sxnode.getXnode().getLevel() ) sxnode.incPriority();
				}
		}
		
		// initial position of each node is its index within the level
		for ( List<SXNode> level : levels ) {
	         for (int ix=0; ix<level.size(); ix++) {
         		SXNode sxnode = level.get(ix);
	            sxnode.setPosition( ix );
	         }
	      }

		boolean repeat = true;
		for (int i=0; repeat && i < MAX_ITERATIONS; i++) {
		   int sum = 0;
			// forward pass starts from level 1, backward pass goes down to level 0
			for (int j=1; j<levels.size(); j++)
				sum += center(levels, j);
			for (int j=levels.size()-1; j>=0; j--)
				sum += center(levels, j);
			repeat = sum != 0;
		}
	}

	/**
	 * Returns the number of one-step moves made in this level.
	 */
	protected int center(List<List<SXNode>> levels, int currentLevelPos) {
		int sum = 0;
      List<SXNode> level = levels.get(currentLevelPos);

		for (int k=0; k<level.size(); k++) {
			SXNode node = level.get(k);

			// Calculate mean of connected children/nodes
			float mean = 0;
			float count = 0;
			List<XNode> connected = getConnectedNodes(node.getXnode());
			if (connected != null) {
				for (XNode xn : connected) {
					final SXNode connectedSXNode = getSXNode(xn);
					// Self-loops and same-level neighbours do not pull the node.
					if (connectedSXNode != node && connectedSXNode.getXnode().getLevel() != currentLevelPos) {
						mean += connectedSXNode.getPosition();
						count++;
					}
				}
			}
			if (count > 0 ) {

				int oldpos = node.getPosition();
				// Math.round rounds halves up: neighbours at 1 and 2 give 1.5, which becomes 2.
				int middle = Math.round(mean/count);
				boolean dir = middle > oldpos;

				boolean move = true;
				// Steps one position at a time until the node reaches the mean or is blocked.
				while (middle != oldpos && move) {
					// Move node one step towards the mean position of its connected nodes
					move = move( dir, level,  k, node.getPriority() );
					if (move) sum++;
					oldpos = node.getPosition();
				}
			}
		}
		return sum;
	}

	/**
	 * Moves the node one position in the given direction. If the next place is occupied
	 * by a node of lower priority, that node is moved first; a node of equal or higher
	 * priority blocks the move.
	 * @param direction true to move towards higher positions, false towards lower ones
	 * @param level nodes of the level
	 * @param currentNodeIX index of the node to move within the level
	 * @param priority priority of the node that initiated the move
	 * @return true if the node was moved
	 */
	protected boolean move(boolean direction, List<SXNode> level, int currentNodeIX, int priority) {
		SXNode snode = level.get(currentNodeIX);
		int nextNodeIX=currentNodeIX+(direction?1:-1);
		int nextPosition=snode.getPosition()+(direction?1:-1);

		// cant move negative and out of the grid
		if ( nextPosition < 0 || nextPosition >= gridSize ) return false;

		boolean nextPositionFree;
		// The last node in the direction of travel has no list neighbour that could occupy the
		// target position.
		if ((direction && currentNodeIX == (level.size()-1)) ||
				(!direction && currentNodeIX == 0 )) {
			nextPositionFree = true;
		} else {
			SXNode nextNode = level.get(nextNodeIX);
			int nextPriority = nextNode.getPriority();
			// Only the adjacent list entry is checked, so positions must increase with the list
			// index.
			if (nextNode.getPosition() == nextPosition) {
				if (nextPriority >= priority) return false;
				// Passes the initiator's priority on, so every node in a push chain is compared
				// with the initiator.
				nextPositionFree = move( direction, level,  nextNodeIX, priority );
			} else {
				nextPositionFree = true;
			}
		}
		if (nextPositionFree) {
			snode.setPosition(nextPosition);
		}
		return nextPositionFree;
	}


	/**
	 * Holds the layout state of one XNode; ordering is by averaged edge-cross indicator.
	 */
	private class SXNode implements Comparable<SXNode> {
		private final XNode xnode;
		private int position;
		private double edgeCrossesIndicator = 0;
		private int additions = 0;
		int priority;

		private SXNode(XNode xnode) {
		   super();
		   this.xnode = xnode;
		   this.position = 0;
		   this.priority = 0;
		}

		private double getEdgeCrossesIndicator() {
		   // The set value counts in the numerator but not the denominator. Set 2, then add 3 and
		   // 5, gives (2+3+5)/2 = 5; with no additions it is 0.
		   return additions == 0 ? 0 : edgeCrossesIndicator/additions;
		}

		private void setEdgeCrossesIndicator(double edgeCrossesIndicator) {
		   this.edgeCrossesIndicator = edgeCrossesIndicator;
		}

		private void addToEdgeCrossesIndicator(double val) {
		   edgeCrossesIndicator += val;
		   ++additions;
		}

		private int getPosition() {
		   return position;
		}


		private void setPosition(int position) {
			this.position = position;
		}

		private void incPriority() {
			priority++;
		}

		private int getPriority() {
			return priority;
		}

		private XNode getXnode() {
		   return xnode;
		}


		@Override
		public int compareTo(SXNode o) {
			// (o - this) gives descending order. The int cast turns differences below 0.001 into
			// 0.
			if (o.getEdgeCrossesIndicator() == getEdgeCrossesIndicator()) return 0;
			else return (int)(1000*(o.getEdgeCrossesIndicator() - getEdgeCrossesIndicator()));
		}
		
		@Override
	   public String toString() {
	      return "[SXNode {id="+xnode.getId()+"; position="+position+"}]"; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
	   }
	}

}
