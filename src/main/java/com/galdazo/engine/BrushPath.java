package com.galdazo.engine;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;

/**
 * A Path that also keeps timed, pressure-aware nodes sampled along
 * its contours at a fixed distance.
 */
public class BrushPath extends Path {

  public BrushPath() {}

  /**
   * BrushCanvas reads this list when replaying. It holds only the nodes added since the latest
   * moveTo.
   */
  ArrayList<PathNode> nodes = new ArrayList<PathNode>();
  private static final float DEFAULT_STROKE_PRESSURE = 0.5f;
  private static final float DEFAULT_STROKE_SPEED = 0.1f;
  private static final float STROKE_SPEED_FAST = 10.0f;
  private static final float STROKE_SPEED_MEDIUM = 1.0f;
  /**
   * These values divide the length in getAllPathPoints, so a larger one gives a shorter stroke
   * time. SLOW equals the default.
   */
  private static final float STROKE_SPEED_SLOW = 0.1f;
  private static final float SAMPLING_DISTANCE = 1.0f;// px

  // Default values
  private float		mPressure = DEFAULT_STROKE_PRESSURE;
  private float 	mSpeed = DEFAULT_STROKE_SPEED;

  private long t0;

  enum NodeType {
    INTERNAL, START_STROKE, START_SEGMENT
  }


  class PathNode {
    NodeType type;
    float x;
    float y;
    float pressure;
    float xtilt;
    float ytilt;
    double dtime;

    PathNode(NodeType type, float x, float y, float pressure,
             float xtilt, float ytilt, double dtime) {
      this.type = type;
      this.x = x;
      this.y = y;
      this.pressure = pressure;
      this.xtilt = xtilt;
      this.ytilt = ytilt;
      this.dtime = dtime;
    }
  }

  /**
   * Copy constructor
   */
  public BrushPath(BrushPath src) {
    super(src);
    // This is a new list holding the same PathNode objects, so lineTo retyping a node shows in
    // both paths.
    nodes.addAll(src.nodes);
    t0 = src.t0;
  }

  @Override
  public void reset() {
    super.reset();
    nodes.clear();
  }

  /**
   * Our version of moveTo with time parameter.
   * 
   * @param x
   *            x coordinate.
   * @param y
   *            y coordinate.
   */
  public void moveTo(float x, float y, long time) {
    super.moveTo(x, y);
    // Earlier contours stay in the Path but lose their nodes. Later dtimes are measured from this
    // time.
    nodes.clear();
    nodes.add(new PathNode(NodeType.START_STROKE, x, y, 0f, 0f, 0f, 0d));
    t0 = time;
  }

  /**
   * Our version of lineTo with pressure and time parameters.
   */
  public void lineTo(float x, float y, float pressure, long time) {
    super.lineTo(x, y);

    // Milliseconds since moveTo become seconds: time 1500 with t0 1000 gives 0.5.
    double dtime = (time - t0) / 1000.0;

    int size = nodes.size();
    if (size == 0) {
      nodes.add(new PathNode(NodeType.START_STROKE, 0f, 0f, 0f, 0f, 0f, 0d));
    }
    // The previous end point becomes a segment start, so drawLastSegment replays from there. A
    // lone start node at size 1 is left as it is.
    if (size >= 2) {
      PathNode lastNode = nodes.get(size - 1);
      if (lastNode.type == NodeType.INTERNAL) {
        lastNode.type = NodeType.START_SEGMENT;
      }
    }
    nodes.add(new PathNode(NodeType.INTERNAL, x, y, pressure, 0f, 0f, dtime));
  }

  /**
   * Our version of quadTo with pressure and time parameters.
   */
		public void quadTo(float x1, float y1, float x2, float y2, float pressure, long time) {
    // Length of the last contour before the new curve is added
    float lastContourLength = getLastContourLenght();


    // The last contour is measured before and after the curve so that only the newly added stretch
    // is sampled.
    super.quadTo(x1, y1, x2, y2);



    float newContourLength = getLastContourLenght();// length of the last contour after the new curve

    addNodes(lastContourLength, newContourLength, pressure, time);
  }


		/*
		 * x1,y1 x2,y2 control points;
		 * x3,y3 end point.
		 */
  public void cubicTo(float x1, float y1, float x2, float y2, 
                      float x3, float y3, float pressure, long time) {

    float lastContourLength = getLastContourLenght();// length of the last contour before the new curve


    super.cubicTo(x1, y1, x2, y2, x3, y3);
    float newContourLength = getLastContourLenght();// length of the last contour after the new curve

    addNodes(lastContourLength, newContourLength, pressure, time);

  }


  /**
   * Set the general pressure for the path, clamped to the [0,1] range.
   * It is used for the points returned by getAllPathPoints().
   * 
   * @param pressure
   *            The general pressure for the path.
   */
  public void setPressure(float pressure) {
    mPressure = MathUtils.clamp(pressure, 0f, 1f);
  }

  public enum Speed { FAST, MEDIUM, SLOW }

  /**
   * Set the general speed for the path.
   * It is used for the points returned by getAllPathPoints().
   * 
   * @param speed
   *            The general speed for the path.
   */
  public void setSpeed(Speed speed) {
    switch (speed) {
      case FAST:
        mSpeed = STROKE_SPEED_FAST;
          break;
      case MEDIUM:
        mSpeed = STROKE_SPEED_MEDIUM;
          break;
      case SLOW:
        mSpeed = STROKE_SPEED_SLOW;
          break;
    }
  }

		private void addNodes(float lastContourLength, float newContourLength, float pressure, long time){
    // ms to sec
    double dtime = (time - t0) / 1000.0;

    // Unlike lineTo, this keeps the last node and gives START_SEGMENT to the first new sample.
    // size is read before any start node is added, so a fresh path starts INTERNAL.
    NodeType type = NodeType.INTERNAL;
    int size = nodes.size();// nodes is empty (es. moveTo), add a start stroke node
    if (size == 0) {
      nodes.add(new PathNode(NodeType.START_STROKE, 0f, 0f, 0f, 0f, 0f, 0d));
    }
    if (size >= 2) {
      PathNode lastNode = nodes.get(size - 1);
      if (lastNode.type == NodeType.INTERNAL) {
        type = NodeType.START_SEGMENT;// a new segment is starting
      }
    }

    // add the new points
    int num = getLastContourNum();

    nodes.addAll(getContourPoints(num, lastContourLength, newContourLength, type,pressure, dtime));
  }


  /*
   * Return all the points in the path inside an array.
   */
  ArrayList<PathNode> getAllPathPoints() {
    ArrayList<PathNode> nodeArray = new ArrayList<PathNode>();
    float len;
    getLastContourNum();
    
    int i = 1;
    PathMeasure pm = new PathMeasure(this, false);
    do {
      len  = pm.getLength();
      // Each contour is sampled from distance 0 with the path-wide pressure and a time of len /
      // mSpeed. For example, 50 px at FAST gives 5.
      nodeArray.addAll(getContourPoints(i, 0f, len, NodeType.START_STROKE, mPressure, len/mSpeed));
      i++;
    } while (pm.nextContour());

    return nodeArray;
  }

  /*
   * Get a list of points in the given contour starting at startD
   * and ending at stopD.
   * 
   * @params
   *  startnodetype can be NodeType.START_STROKE or NodeType.START_SEGMENT
   *  stopD: integral length path value to stop the contour at.
   *  time: the time at the end of the current line
   */

  ArrayList<PathNode> getContourPoints(int contourNum, float startD, float stopD, NodeType startnodetype, float pressure, double time) {

    ArrayList<PathNode> nodeArray = new ArrayList<PathNode>();

    float[] aCoordinates = new float[2];

    PathMeasure pm = new PathMeasure(this, false);

    // contourNum counts from 1, so a value of 1 stays on the first contour.
    for(int i=0; i < contourNum-1; i++)
      pm.nextContour();

    float len = pm.getLength();

    // I want distance among points to be fixed
    float distance = startD;
    int num_steps = (int)(len /SAMPLING_DISTANCE);// interval BETWEEN step
    // Time is shared evenly over the whole contour, not just the sampled stretch. 20 px and 0.5 s
    // give 0.025 per node.
    float speed = (float) (time/num_steps);
    float x1, y1;
    NodeType ntype = startnodetype;
    // Points are taken every SAMPLING_DISTANCE from startD: startD 10 and stopD 13.5 give 10, 11,
    // 12 and 13. Only the first keeps startnodetype.
    while (distance<=stopD && distance<=len) {
      pm.getPosTan(distance, aCoordinates, null);
      x1 = aCoordinates[0];
      y1 = aCoordinates[1];
      nodeArray.add(new PathNode(ntype, x1, y1, pressure, 0, 0,speed));
      distance += SAMPLING_DISTANCE;
      ntype = NodeType.INTERNAL;
    }

    return nodeArray;
  }


  private float getLastContourLenght(){
    float len;
    PathMeasure pm = new PathMeasure(this, false);
    do
      len  = pm.getLength();
    while (pm.nextContour());

    return len;
  }


  /**
   * Return the number of the most recent path contour.
   * 
   * @return Int index of the most recent contour.
   */
  public int getLastContourNum()
  {
    int numContours = 0;
    PathMeasure pm = new PathMeasure(this, false);
    // The do-while counts once before it checks, so even an empty path returns 1. This matches the
    // 1-based contourNum.
    do
    {
      numContours += 1;
    }
    while (pm.nextContour());

    return numContours;
  }



}
