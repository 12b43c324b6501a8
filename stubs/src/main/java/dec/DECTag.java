package dec;

/**
 * Stand-in for the host framework's tag table entry: a plain holder.
 */
public class DECTag
{
  public final String _name;
  public final int _id;
  public final int _min;
  public final int _max;
  public final boolean _flag;

  public DECTag(String name, int id, int min, int max, boolean flag)
  {
    _name = name;
    _id = id;
    _min = min;
    _max = max;
    _flag = flag;
  }
}
