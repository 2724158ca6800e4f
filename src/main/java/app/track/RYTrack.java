/*
 * A track piece on an RyGrid joining two RyDirection nodes, node1 and node2, each of which lists
 * up to three tracks and holds a selectedTrack that decides which active track passes a branch. A
 * track is built from its first node and kind; setSecondNode must then set node2 before any method
 * that reads it. Moving on from a node goes to the direction at index (id + 2) % 4 of that node's
 * cell, and nextTrack and getOpenNode refuse to leave a branch where this track isn't selected.
 * setActive keeps selectedTrack consistent, readState and writeState store the id and a 16-bit
 * flag mask, and compareTo orders tracks by rows, columns, node ids, then kind and slot.
 */
package app.track;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RYTrack implements Comparable {
	public int trackId;
	public RyDirection node1;
	public RyDirection node2;
	public boolean active;
	/**
	 * Set by setSecondNode or the station constructor; also the last key in compareTo.
	 */
	public int slot;
	public int shape;
	public int kind;
	public boolean backStop;
	public boolean locked;
	public boolean forwardStop;
	public int mark;
	public boolean stationTrack;
	/**
	 * Its width bounds the last-column checks in the link tests.
	 */
	private RyGrid board;
	/**
	 * Read by the link tests and saved and restored by writeState and readState.
	 */
	private boolean noForwardLink;
	private boolean noBackLink;
	private boolean forwardOverride;
	private boolean backOverride;

	/**
	 * node2 stays null here until setSecondNode. Shape comes from the first node's id and kind;
	 * e.g. id 1 with kind 2 gives shape 1, and pairs not listed, such as id 0 with kind 0, leave
	 * shape at 0.
	 */
	public RYTrack(RyDirection dir, int k)
	{
		node1 = dir;
		kind = k;
		board = dir.cell.grid;
		if (dir.id == 0 && k == 1) {
			shape = 4;
		}
		else if (dir.id == 0 && k == 2) {
			shape = 0;
		}
		else if (dir.id == 1 && k == 0) {
			shape = 2;
		}
		else if (dir.id == 1 && k == 1) {
			shape = 5;
		}
		else if (dir.id == 1 && k == 2) {
			shape = 1;
		}
		else if (dir.id == 2 && k == 0) {
			shape = 3;
		}
	}

	/**
	 * Builds a stationTrack of kind 1 in slot 1 with no nodes set; shape is 5 when exactly one of
	 * updown and mirror is true, otherwise 4.
	 */
	public RYTrack(RyGrid board, boolean updown, boolean mirror)
	{
		this.board = board;
		kind = 1;
		slot = 1;
		stationTrack = true;
		if (updown) {
			if (!mirror) {
				shape = 5;
				return;
			}
		}
		else if (mirror) {
			shape = 5;
			return;
		}
		shape = 4;
	}

	/**
	 * Takes the node of this track other than d and returns the direction at index (id + 2) % 4 of
	 * that node's cell; e.g. other-node id 3 gives index 1. Returns null when d is neither node,
	 * or when that slot is empty.
	 */
	public final RyDirection neighborOf(RyDirection d)
	{
		RyDirection result = null;
		RyDirection target;
		if (node1 == d) {
			target = node2;
		}
		else if (node2 == d) {
			target = node1;
		}
		else {
			target = null;
		}
		if (target != null) {
			result = target.cell.directions[(target.id + 2) % 4];
		}
		return result;
	}

	public final RYTrack nextTrack(boolean forward)
	{
		if (forward) {
			// At a branch, only the node's selectedTrack may pass.
			if (node2.hasMultipleActiveTracks()
					&& node2.selectedTrack != this) {
				return null;
			}
		}
		else if (node1.hasMultipleActiveTracks()
				&& node1.selectedTrack != this) {
			return null;
		}
		// Leaves through node2 going forward, through node1 going back, and returns the
		// selectedTrack of the direction across, or null if that slot is empty.
		RyCell cell;
		int idx;
		if (forward) {
			cell = node2.cell;
			idx = node2.id;
		}
		else {
			cell = node1.cell;
			idx = node1.id;
		}
		// Index rule shared with neighborOf and getOpenNode: id 2 maps to 0 and id 3 to 1.
		idx += 2;
		idx %= 4;
		RyDirection dir = cell.directions[idx];
		return dir == null ? null : dir.selectedTrack;
	}

	public final void setSecondNode(RyDirection dir, int s)
	{
		// Throws on a second call; slot is recorded together with node2.
		if (node2 != null) {
			throw new RuntimeException("RYTrack.initSecondRYDir() m_Dir2 != null");
		}
		node2 = dir;
		slot = s;
	}

	/**
	 * Counts other active tracks at node1, then at node2, and gives false when either node has two
	 * or more, so one other active track at each end still counts as free.
	 */
	public final boolean isFreeEnd()
	{
		boolean result = true;
		int cnt = 0;
		for (int i = 0; i < 3; i++) {
			if (node1.tracks[i] != null
					&& node1.tracks[i] != this
					&& node1.tracks[i].active) {
				cnt++;
			}
		}
		if (cnt > 1) {
			result = false;
		}
		else {
			cnt = 0;
			for (int i = 0; i < 3; i++) {
				if (node2.tracks[i] != null
						&& node2.tracks[i] != this
						&& node2.tracks[i].active) {
					cnt++;
				}
			}
			if (cnt > 1) {
				result = false;
			}
		}
		return result;
	}


	/**
	 * Reads the layout writeState writes, in the same order. Both nodes must already be set,
	 * because bits 0x10 and 0x20 write into them. active is assigned directly, so setActive's
	 * selectedTrack handover does not run.
	 */
	public final void readState(DataInputStream stream) throws IOException
	{
		trackId = stream.readInt();
		int flags = 0xffff & stream.readShort();
		active = (flags & 0x1) != 0;
		locked = (flags & 0x2) != 0;
		forwardStop = (flags & 0x4) != 0;
		backStop = (flags & 0x8) != 0;
		// These bits only claim a node's selectedTrack; a clear bit does not reset it.
		if ((flags & 0x10) != 0) {
			node1.selectedTrack = this;
		}
		if ((flags & 0x20) != 0) {
			node2.selectedTrack = this;
		}
		noForwardLink = (flags & 0x40) != 0;
		noBackLink = (flags & 0x80) != 0;
		forwardOverride = (flags & 0x100) != 0;
		backOverride = (flags & 0x200) != 0;
	}

	public final void writeState(DataOutputStream stream) throws IOException
	{
		stream.writeInt(trackId);
		int flags = 0;
		if (active) {
			flags |= 0x1;
		}
		if (locked) {
			flags |= 0x2;
		}
		if (forwardStop) {
			flags |= 0x4;
		}
		if (backStop) {
			flags |= 0x8;
		}
		if (node1.selectedTrack == this) {
			flags |= 0x10;
		}
		if (node2.selectedTrack == this) {
			flags |= 0x20;
		}
		if (noForwardLink) {
			flags |= 0x40;
		}
		if (noBackLink) {
			flags |= 0x80;
		}
		if (forwardOverride) {
			flags |= 0x100;
		}
		if (backOverride) {
			flags |= 0x200;
		}
		// All flags sit in the low 10 bits, so the short cast loses nothing; e.g. active, locked
		// and node1 selected give 0x13.
		stream.writeShort((short)flags);
	}


	public final boolean stopsBack()
	{
		// backStop only counts while isLinkedBack holds.
		return !isLinkedBack() ? false : backStop;
	}


	/**
	 * Returns the first active track other than this one in d's tracks, scanning indices 0 to 2,
	 * or null; d need not be one of this track's nodes.
	 */
	public final RYTrack findConnected(RyDirection d)
	{
		RYTrack connected = null;
		for (int i = 0; i < 3; i++) {
			if (d.tracks[i] != null
					&& d.tracks[i] != this
					&& d.tracks[i].active) {
				connected = d.tracks[i];
				break;
			}
		}
		return connected;
	}


	/**
	 * Same branch rule and index rule as nextTrack, but returns the direction itself rather than
	 * its selectedTrack; null when blocked at a branch or when the slot is empty.
	 */
	public final RyDirection getOpenNode(boolean forward)
	{
		RyDirection result = null;
		if (forward && (!node2.hasMultipleActiveTracks()
				|| node2.selectedTrack == this)
				|| !forward && (!node1.hasMultipleActiveTracks()
				|| node1.selectedTrack == this)) {
			RyCell cell;
			int idx;
			if (forward) {
				cell = node2.cell;
				idx = node2.id;
			}
			else {
				cell = node1.cell;
				idx = node1.id;
			}
			idx += 2;
			idx %= 4;
			result = cell.directions[idx];
		}
		return result;
	}


	public final boolean stopsForward()
	{
		// The mark only counts while the track is stationTrack forward.
		return !isLinkedForward() ? false : forwardStop;
	}

	/**
	 * Does nothing when the state does not change. Activating claims a node's selectedTrack only if it is
	 * empty. Deactivating hands each selectedTrack this track held to the first other active track in slot
	 * order, or to null.
	 */
	public final void setActive(boolean b)
	{
		if (b) {
			if (!active) {
				active = true;
				if (node1.selectedTrack == null) {
					node1.selectedTrack = this;
				}
				if (node2.selectedTrack == null) {
					node2.selectedTrack = this;
				}
			}
		}
		else if (active) {
			active = false;
			// e.g. with node1.tracks[0] inactive and tracks[1] active, tracks[1] becomes node1's
			// selectedTrack.
			if (node1.selectedTrack == this) {
				if (node1.tracks[0] != null
						&& node1.tracks[0] != this
						&& node1.tracks[0].active) {
					node1.selectedTrack = node1.tracks[0];
				}
				else if (node1.tracks[1] != null
						&& node1.tracks[1] != this
						&& node1.tracks[1].active) {
					node1.selectedTrack = node1.tracks[1];
				}
				else if (node1.tracks[2] != null
						&& node1.tracks[2] != this
						&& node1.tracks[2].active) {
					node1.selectedTrack = node1.tracks[2];
				}
				else {
					node1.selectedTrack = null;
				}
			}
			if (node2.selectedTrack == this) {
				if (node2.tracks[0] != null
						&& node2.tracks[0] != this
						&& node2.tracks[0].active) {
					node2.selectedTrack = node2.tracks[0];
				}
				else if (node2.tracks[1] != null
						&& node2.tracks[1] != this
						&& node2.tracks[1].active) {
					node2.selectedTrack = node2.tracks[1];
				}
				else if (node2.tracks[2] != null
						&& node2.tracks[2] != this
						&& node2.tracks[2].active) {
					node2.selectedTrack = node2.tracks[2];
				}
				else {
					node2.selectedTrack = null;
				}
			}
		}
	}

	/**
	 * Compares four keys in turn, each taken as an unordered pair: the nodes' cell y values, then
	 * x values, then node ids, then kind with slot. Within a pair the smaller values are compared
	 * first, then the larger; e.g. rows 3 and 5 against rows 4 and 4 give -1 because 3 < 4. Two
	 * distinct tracks equal on every key throw.
	 */
	public final int compareTo(Object obj)
	{
		RYTrack other = (RYTrack)obj;
		int result;
		if (other == this) {
			result = 0;
		}
		else {
			int lo;
			int hi;
			lo = node1.cell.y;
			hi = node2.cell.y;
			// After the swap hi holds the smaller value and lo the larger; top and bottom are
			// swapped the same way.
			if (lo <= hi) {
				int tmp = hi;
				hi = lo;
				lo = tmp;
			}
			int bottom = other.node1.cell.y;
			int top = other.node2.cell.y;
			if (bottom <= top) {
				int tmp = top;
				top = bottom;
				bottom = tmp;
			}
			if (hi < top) {
				result = -1;
			}
			else if (hi > top) {
				result = 1;
			}
			else if (lo < bottom) {
				result = -1;
			}
			else if (lo > bottom) {
				result = 1;
			}
			else {
				lo = node1.cell.x;
				hi = node2.cell.x;
				if (lo <= hi) {
					int tmp = hi;
					hi = lo;
					lo = tmp;
				}
				bottom = other.node1.cell.x;
				top = other.node2.cell.x;
				if (bottom <= top) {
					int tmp = top;
					top = bottom;
					bottom = tmp;
				}
				if (hi < top) {
					result = -1;
				}
				else if (hi > top) {
					result = 1;
				}
				else if (lo < bottom) {
					result = -1;
				}
				else if (lo > bottom) {
					result = 1;
				}
				else {
					lo = node1.id;
					hi = node2.id;
					if (lo <= hi) {
						int tmp = hi;
						hi = lo;
						lo = tmp;
					}
					bottom = other.node1.id;
					top = other.node2.id;
					if (bottom <= top) {
						int tmp = top;
						top = bottom;
						bottom = tmp;
					}
					if (hi < top) {
						result = -1;
					}
					else if (hi > top) {
						result = 1;
					}
					else if (lo < bottom) {
						result = -1;
					}
					else if (lo > bottom) {
						result = 1;
					}
					else {
						// kind and slot form one unordered pair too, so kind 1 with slot 2 ties
						// with kind 2 with slot 1.
						lo = kind;
						hi = slot;
						if (lo <= hi) {
							int tmp = hi;
							hi = lo;
							lo = tmp;
						}
						bottom = other.kind;
						top = other.slot;
						if (bottom <= top) {
							int tmp = top;
							top = bottom;
							bottom = tmp;
						}
						if (hi < top) {
							result = -1;
						}
						else if (hi > top) {
							result = 1;
						}
						else if (lo < bottom) {
							result = -1;
						}
						else if (lo > bottom) {
							result = 1;
						}
						else {
							throw new RuntimeException("RYTrack.compareTo()");
						}
					}
				}
			}
		}
		return result;
	}


	public final boolean isLinkedForward()
	{
		// True only for an active track without noForwardLink whose node2 is off the last column
		// and has at most one active track. forwardOverride then gives true at once. Otherwise
		// both nodes must lie off the first and last columns, node1 must have at most one active
		// track, and the directions at index (id + 2) % 4 of both nodes' cells must exist and have
		// at most one active track each.
		boolean result = false;
		if (active
				&& !noForwardLink
				&& node2.cell.x != board.width - 1
				&& !node2.hasMultipleActiveTracks()) {
			if (!forwardOverride) {
				RyDirection dir = node2.cell.directions[(node2.id + 2) % 4];
				if (dir != null
						&& !dir.hasMultipleActiveTracks()
						&& node1.cell.x != 0
						&& node2.cell.x != 0
						&& node1.cell.x != board.width - 1
						&& node2.cell.x != board.width - 1
						&& !node1.hasMultipleActiveTracks()) {
					dir = node1.cell.directions[(node1.id + 2) % 4];
					if (dir != null
							&& !dir.hasMultipleActiveTracks()) {
						result = true;
					}
				}
			}
			else {
				result = true;
			}
		}
		return result;
	}


	public final boolean isLinkedBack()
	{
		// Mirror of isLinkedForward with node1 and node2 swapped and noBackLink and backOverride
		// in place of the forward flags; the first check is the first column (x 0) instead of the
		// last.
		boolean result = false;
		if (active
				&& !noBackLink
				&& node1.cell.x != 0
				&& !node1.hasMultipleActiveTracks()) {
			if (!backOverride) {
				RyDirection dir = node1.cell.directions[(node1.id + 2) % 4];
				if (dir != null
						&& !dir.hasMultipleActiveTracks()
						&& node1.cell.x != 0
						&& node2.cell.x != 0
						&& node1.cell.x != board.width - 1
						&& node2.cell.x != board.width - 1
						&& !node2.hasMultipleActiveTracks()) {
					dir = node2.cell.directions[(node2.id + 2) % 4];
					if (dir != null
							&& !dir.hasMultipleActiveTracks()) {
						result = true;
					}
				}
			}
			else {
				result = true;
			}
		}
		return result;
	}

	public final String toString()
	{
		// Identity-based label; trackId is not part of it.
		return "RYTrack:" + hashCode();
	}
}
