package dec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's result holder: the declaration's data handed back by the
 * plug-in.
 */
public class Info
{
  public String _decName;
  public String _tipPerioada;
  public String _an;
  public String _luna;
  public String _perioada;
  public String _rec;
  public String _cif;
  public String _sumaControl;
  public long _decId;
  public int _indexOfPair;

  Map<String, Object> _values = new LinkedHashMap<String, Object>();

  public void setValue(String name, Object value)
  {
    _values.put(name, value);
  }

  public Object getValue(String name)
  {
    return _values.get(name);
  }
}
