/*
 * Base for validated data objects, holding the validator, its Parameters, the parent and one saved
 * attribute list per tag index. startValidation hands a tag's saved list to the validator, and
 * endValidation stores the finished list back. The constructor calls setParams, which also copies
 * _indexOfPair into the Parameters.
 */
package ixrovel.v0;

import ixrovel.Parameters;

public abstract class DataObjectRoot
{
  ValidatorImpl _validator;
  Parameters _params;
  DataObjectRoot _parent;
  Object[] _attribFullList;

  public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int listSize)
  {
    _validator = validator;
    _parent = parent;
    setParams();

    // A size of 0 becomes 1, so slot 0 always exists.
    if (listSize == 0)
      listSize = 1;
    _attribFullList = new Object[listSize];
    for (int idx = 0; idx < listSize; idx ++)
      _attribFullList[idx] = null;
  }

  public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent)
  {
    this(validator, parent, 1);
  }

  protected void startValidation(int idTag)
  {
    _validator.initializeAtribList(_attribFullList[idTag]);
  }

  protected void endValidation(int idTag)
  {
    Object fullList;
    if ((fullList = _validator.finalizeAttribCheck()) != null)
      _attribFullList[idTag] = fullList;
  }

  public void setParent(DataObjectRoot parent)
  {
    _parent = parent;
  }

  public void setParams()
  {
    _params = (Parameters)_validator.getParams();
    _params._indexOfPair = _validator._info._indexOfPair;
  }
}
