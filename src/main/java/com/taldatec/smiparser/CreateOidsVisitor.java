/*
 * Walks a parsed SMI tree depth first and asks each object identifier node to create its OID in
 * the shared repository, optionally restricted to one MIB module.
 */
package com.taldatec.smiparser;

public class CreateOidsVisitor implements SMIParserVisitor 
{
   private SMIRepository repository;
   private String scope = null;

   public CreateOidsVisitor(SMIRepository simRep)
   {
      repository = simRep;
   }

   public CreateOidsVisitor(SMIRepository simRep, String scope)        
   {
      repository = simRep;
      this.scope = scope;
   }
   
   public Object visit(SimpleNode node, Object data) 
   throws SMIParseException 
   {
      boolean skip = false;
      // A MIB node sets the repository scope before its children are visited; a MIB not named by
      // scope is skipped along with its whole subtree.
      if (node instanceof SMIMib) {
         if ((scope == null) || (scope.equals(((SMIMib)node).getName()))) {
            repository.setScope(((SMIMib)node).getName(), null);
         }
         else {
            skip = true;
         }
      }
      else
      if (node instanceof SMIObjectIdentifier)
      {
         SMIObjectIdentifier identifier;
         identifier = (SMIObjectIdentifier) node;
         identifier.createOid(repository);
      }
      // Let the kids generate their object identifiers:
      if (!skip) {
         return node.childrenAccept(this, data);
      }
      return null;
   }
}
