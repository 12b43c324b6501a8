package dec;

/**
 * Stand-in for the host framework's structure entry: a plain holder. min and max bound how often
 * the tag appears under one parent.
 */
public class DECTagStruct
{
  public final int _min;
  public final int _max;
  public final int _parent;
  public final int _next;
  public final int _firstChild;
  public final int _id;

  public DECTagStruct(int min, int max, int parent, int next, int firstChild, int id)
  {
    _min = min;
    _max = max;
    _parent = parent;
    _next = next;
    _firstChild = firstChild;
    _id = id;
  }
}
