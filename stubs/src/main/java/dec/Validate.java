package dec;

import ixrovel.Parameters;
import ixrovel.v0.ValidatorImpl;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host program: loads the plug-in, validates each file and prints the errors and
 * the declaration's data.
 * Usage: Validate [-extract] [-db ID] FILE...
 */
public class Validate
{
  public static void main(String[] args)
  {
    ValidatorImpl validator = new ValidatorImpl();
    Parameters params = new Parameters();
    boolean extract = false;
    boolean failed = false;
    long decId = 0;
    for (int idx = 0; idx < args.length; idx++)
    {
      if (args[idx].equals("-extract"))
        extract = true;
      else if (args[idx].equals("-db"))
      {
        validator._writeDB = true;
        decId = Long.parseLong(args[++idx]);
      }
      else
      {
        Info info = new Info();
        info._decId = decId;
        validator._extractValuesFlag = extract ? 1 : 0;
        int errors = validator.parseDocument(args[idx], params, info);
        System.out.println(args[idx] + ": " + errors + " error(s)");
        for (String error : validator.getErrors())
          System.out.println("  " + error);
        print("name", info._decName);
        print("period type", info._tipPerioada);
        print("year", info._an);
        print("month", info._luna);
        print("period", info._perioada);
        print("rec", info._rec);
        print("cif", info._cif);
        print("control sum", info._sumaControl);
        for (Map.Entry<String, Object> value : info._values.entrySet())
          print(value.getKey(), value.getValue() instanceof List ? ((List<?>) value.getValue()).size() : value.getValue());
        failed |= errors > 0;
      }
    }
    if (failed)
      System.exit(1);
  }

  private static void print(String name, Object value)
  {
    if (value != null)
      System.out.println("  " + name + ": " + value);
  }
}
