package dec;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the host framework's validator base, written from the plug-in's calls. It reads the
 * file with SAX, checks its structure from the tag tables, hands each element to the plug-in,
 * serves the attribute reads and collects the errors.
 */
public abstract class DECValidatorRoot extends DefaultHandler
{
  public Info _info;
  public boolean _writeDB;
  public int _option;
  public int _extractValuesFlag;

  // Value of the last attribute read.
  public long _integerValue;
  public double _realValue;
  public Date _dateValue;
  public boolean _attributeOK;

  private DECTag[] _tags;
  private DECTagCtx[] _tagCtx;
  private DECTagStruct[] _nodeStruct;
  private String _namespace;

  private Object _params;
  private String _fileName;
  private List<String> _errors = new ArrayList<String>();
  private Locator _locator;
  private String _element;
  private Attributes _attributes;
  private List<String> _attribList;
  private boolean _attribCollect;

  // One entry per open element: its context and its children's counts by tag id.
  private Deque<String> _ctxStack = new ArrayDeque<String>();
  private Deque<int[]> _countStack = new ArrayDeque<int[]>();
  private int _skipDepth;

  public abstract void initializareDocument();

  public abstract void finalizareDocument(Info info);

  public abstract int validareStartTag(int tagId);

  public abstract int validareEndTag(int tagId);

  protected abstract DECDbAccessRoot getDbAccess();

  protected abstract void endDeclaratie(int index);

  public void init(DECTag[] tags, DECTagCtx[] tagCtx, DECTagStruct[] nodeStruct, String[] groupNames, String namespace)
  {
    _tags = tags;
    _tagCtx = tagCtx;
    _nodeStruct = nodeStruct;
    _namespace = namespace;
  }

  /**
   * Validates one file and returns its error count. The data goes into info when none is found.
   */
  public int parseDocument(String fileName, Object params, Info info)
  {
    _params = params;
    _info = info;
    _fileName = fileName;
    _errors.clear();
    _element = null;
    _ctxStack.clear();
    _countStack.clear();
    _skipDepth = 0;
    initializareDocument();
    if (_writeDB)
      getDbAccess()._validator = this;
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(new File(fileName), this);
    }
    catch (StopParsing e)
    {
      // extract mode: the root's start tag held all that was wanted
    }
    catch (SAXException | IOException | ParserConfigurationException e)
    {
      addError(1, "XML", "", "the file can't be read as XML: " + e.getMessage());
    }
    if (_writeDB)
      endDeclaratie(info._indexOfPair);
    if (_errors.isEmpty())
      finalizareDocument(info);
    return _errors.size();
  }

  public List<String> getErrors()
  {
    return _errors;
  }

  public Object getParams()
  {
    return _params;
  }

  public void setDocumentLocator(Locator locator)
  {
    _locator = locator;
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    if (_skipDepth > 0)
    {
      _skipDepth++;
      return;
    }
    _element = qName;
    int id = tagId(uri, localName);
    String ctx = (_ctxStack.isEmpty() ? "" : _ctxStack.peek()) + id;
    if (id < 0 || !knownCtx(ctx, id))
    {
      addError(1, "STRUCT", "", "the element " + qName + " is not expected here");
      _skipDepth = 1;
      return;
    }
    if (!_countStack.isEmpty() && ++_countStack.peek()[id] > _nodeStruct[id]._max)
      addError(1, "STRUCT", "", "the element " + qName + " appears more than " + _nodeStruct[id]._max + " times");
    _ctxStack.push(ctx);
    _countStack.push(new int[_tags.length]);
    _attributes = attributes;
    validareStartTag(id);
    _attributes = null;
    if (_extractValuesFlag == 2)
      throw new StopParsing();
  }

  public void endElement(String uri, String localName, String qName)
  {
    if (_skipDepth > 0)
    {
      _skipDepth--;
      return;
    }
    _element = qName;
    int id = tagId(uri, localName);
    _ctxStack.pop();
    int[] counts = _countStack.pop();
    for (DECTagStruct struct : _nodeStruct)
      if (struct._parent == id && counts[struct._id] < struct._min)
        addError(1, "STRUCT", "", "the element " + _tags[struct._id]._name + " must appear at least " + struct._min + " times");
    validareEndTag(id);
  }

  private int tagId(String uri, String localName)
  {
    for (DECTag tag : _tags)
      if (tag._name.equals(localName) && _namespace.equals(uri))
        return tag._id;
    return -1;
  }

  private boolean knownCtx(String ctx, int id)
  {
    for (DECTagCtx tagCtx : _tagCtx)
      if (tagCtx._id == id && tagCtx._ctx.equals(ctx))
        return true;
    return false;
  }

  /**
   * The current element and line, or the file name before any element was read.
   */
  public String getXmlContext()
  {
    if (_element == null)
      return _fileName;
    return _element + ", line " + _locator.getLineNumber();
  }

  public String adjustString(String s)
  {
    return s == null ? "" : s;
  }

  public void addError(int type, String code, String field, String message)
  {
    _errors.add(code + " (" + getXmlContext() + "): " + message);
  }

  public String fillParams(String text, Object[] params)
  {
    for (int idx = 0; idx < params.length; idx++)
      text = text.replace("@" + idx + "@", String.valueOf(params[idx]));
    return text;
  }

  /**
   * With null, the names read until finalizeAttribCheck are collected into a new list. Otherwise
   * the given list is the element's allowed names.
   */
  @SuppressWarnings("unchecked")
  public void initializeAtribList(Object list)
  {
    _attribCollect = list == null;
    _attribList = _attribCollect ? new ArrayList<String>() : (List<String>) list;
  }

  /**
   * Reports the element's attributes that are not in the list. Returns the list when it was
   * collected, null otherwise.
   */
  public Object finalizeAttribCheck()
  {
    for (int idx = 0; idx < _attributes.getLength(); idx++)
      if (_attributes.getURI(idx).length() == 0 && !_attribList.contains(_attributes.getLocalName(idx)))
        addError(1, "ATTR", _attributes.getLocalName(idx), "the attribute " + _attributes.getLocalName(idx) + " is not allowed");
    return _attribCollect ? _attribList : null;
  }

  /**
   * Reads an attribute of the current element. type: 1 integer, 3 date yyyy-MM-dd, 4 string;
   * maxLength 0 means no limit. Returns the raw string, null when absent or empty.
   */
  public String nextAttribute(String name, int maxLength, int type, int mandatory)
  {
    if (_attribCollect)
      _attribList.add(name);
    _integerValue = 0;
    _realValue = 0;
    _dateValue = null;
    _attributeOK = true;
    String value = _attributes.getValue("", name);
    if (value == null || value.length() == 0)
    {
      if (mandatory != 0)
        attributeError(name, "is mandatory");
      return null;
    }
    if (maxLength > 0 && value.length() > maxLength)
      attributeError(name, "(" + value + ") is longer than " + maxLength);
    else if (type == 1)
    {
      if (value.matches("-?\\d{1,18}"))
        _integerValue = Long.parseLong(value);
      else
        attributeError(name, "(" + value + ") is not an integer");
    }
    else if (type == 3)
    {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      format.setLenient(false);
      try
      {
        if (!value.matches("\\d{4}-\\d{2}-\\d{2}"))
          throw new ParseException(value, 0);
        _dateValue = format.parse(value);
      }
      catch (ParseException e)
      {
        attributeError(name, "(" + value + ") is not a date yyyy-MM-dd");
      }
    }
    return value;
  }

  public String nextAttributeInInterval(long min, long max, String name, int maxLength, int type, int mandatory)
  {
    String value = nextAttribute(name, maxLength, type, mandatory);
    if (value != null && _attributeOK && (_integerValue < min || _integerValue > max))
      attributeError(name, "(" + value + ") is not between " + min + " and " + max);
    return value;
  }

  public String nextAttributeInList(String[] list, String name, int maxLength, int type, int mandatory)
  {
    String value = nextAttribute(name, maxLength, type, mandatory);
    if (value != null && _attributeOK && !Arrays.asList(list).contains(value))
      attributeError(name, "(" + value + ") is not one of " + Arrays.toString(list));
    return value;
  }

  /**
   * Reads a decimal with at most intDigits integer and fracDigits fraction digits. A null bound is
   * no bound.
   */
  public String nextAttributeDblPattern(Double min, Double max, int intDigits, int fracDigits, String name, int mandatory)
  {
    String value = nextAttribute(name, 0, 4, mandatory);
    if (value == null)
      return null;
    if (!value.matches("-?\\d{1," + intDigits + "}(\\.\\d{1," + fracDigits + "})?"))
      attributeError(name, "(" + value + ") is not a number with at most " + intDigits + " digits and " + fracDigits + " decimals");
    else
    {
      _realValue = Double.parseDouble(value);
      if ((min != null && _realValue < min) || (max != null && _realValue > max))
        attributeError(name, "(" + value + ") is out of range");
    }
    return value;
  }

  private void attributeError(String name, String text)
  {
    _attributeOK = false;
    addError(1, "ATTR", name, "the attribute " + name + " " + text);
  }

  /**
   * 0 when the Romanian fiscal code is valid, -1 otherwise.
   */
  public int checkCUI(String cui)
  {
    char[] digits = getBinaryValues(cui);
    if (digits == null || digits.length < 2 || digits.length > 10)
      return -1;
    String key = "753217532";
    int body = digits.length - 1;
    int sum = 0;
    for (int idx = 0; idx < body; idx++)
      sum += digits[idx] * (key.charAt(key.length() - body + idx) - '0');
    int control = sum * 10 % 11;
    if (control == 10)
      control = 0;
    return control == digits[body] ? 0 : -1;
  }

  /**
   * The digit values of code as chars, null if a character is not a digit.
   */
  public char[] getBinaryValues(String code)
  {
    char[] values = new char[code.length()];
    for (int idx = 0; idx < values.length; idx++)
    {
      char c = code.charAt(idx);
      if (c < '0' || c > '9')
        return null;
      values[idx] = (char) (c - '0');
    }
    return values;
  }

  private static class StopParsing extends SAXException
  {
  }
}
