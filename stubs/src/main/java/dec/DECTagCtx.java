package dec;

/**
 * Stand-in for the host framework's tag context entry: a plain holder. The context is the tag ids
 * from the root down, so "012" is d398 > MS > SUPPLY.
 */
public class DECTagCtx
{
  public final String _ctx;
  public final int _id;

  public DECTagCtx(String ctx, int id)
  {
    _ctx = ctx;
    _id = id;
  }
}
