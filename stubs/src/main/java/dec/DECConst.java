package dec;

/**
 * Stand-in for the host framework's constants and message helper, written from the plug-in's
 * calls. Not the host's own code.
 */
public class DECConst
{
  // Bounds of an unlimited non-negative integer attribute.
  public static final long LONG_0 = 0L;
  public static final long LONG_1 = Long.MAX_VALUE;

  // One flag per language, in the order the texts of a message are given.
  private static int[] _listaLimbi = { 1 };

  public static void setListaLimbi(int[] listaLimbi)
  {
    _listaLimbi = listaLimbi;
  }

  /**
   * Joins with " / " the texts whose language flag is set.
   */
  public static String formareMesaj(Object[] texts)
  {
    StringBuilder mesaj = new StringBuilder();
    for (int idx = 0; idx < texts.length && idx < _listaLimbi.length; idx++)
    {
      if (_listaLimbi[idx] == 0)
        continue;
      if (mesaj.length() > 0)
        mesaj.append(" / ");
      mesaj.append(texts[idx]);
    }
    return mesaj.toString();
  }
}
