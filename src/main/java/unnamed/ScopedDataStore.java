/*
 * Context element that links each active data update to the one enclosing it, so a nested
 * updateData on the same Data can be detected. Its key is the shared ColorizeFetchListener.KEY.
 * plus, get and minusKey defer to ContextUtils, and fold applies the operation to this element
 * once.
 */
package unnamed;

public final class ScopedDataStore implements ContextElement {
   public final ScopedDataStore parent;
   public final Data data;

   public ScopedDataStore(ScopedDataStore parent, Data data) {
      this.parent = parent;
      this.data = data;
   }

   @Override
   public ExecutionContext plus(ExecutionContext context) {
      return ContextUtils.plus(this, context);
   }

   @Override
   public ContextElement get(ContextKey key) {
      return ContextUtils.get(this, key);
   }

   // Walks up the chain of enclosing updates and fails if one of them already targets this instance.
   public void updateData(Data data) {
      // Data is compared by reference. In a chain of A inside B inside a root whose parent is
      // null, data held by B fails at B, while data matching none of them returns quietly at the
      // root.
      if (this.data != data) {
         ScopedDataStore parent = this.parent;
         if (parent != null) {
            parent.updateData(data);
         }

         return;
      }

      ArgChecker.fail("Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.");
   }

   @Override
   public ContextKey getKey() {
      return ColorizeFetchListener.KEY;
   }

   @Override
   public Object fold(Collector operation, Object initial) {
      return operation.invoke(initial, this);
   }

   @Override
   public ExecutionContext minusKey(ContextKey key) {
      return ContextUtils.minusKey(this, key);
   }
}
