/*
 * Value type for one stack frame: a program counter, a symbol, an optional file, an offset and an
 * importance value. Equality, hashing and the text form are all built from these five fields. file
 * may be null and is compared and hashed in a null-aware way, while symbol is dereferenced
 * directly and must not be null.
 */
package unnamed;

public final class Frame extends StackFrame
{
	public final long pc;
	public final String symbol;
	public final String file;
	public final long offset;
	public final int importance;
	@Override
	public final boolean equals(Object obj){
		if(obj == this)
		{
			return true;
		}
		
			else if(obj instanceof StackFrame)
			{
				StackFrame other = (StackFrame)obj;
				
			
				// Fields are compared in declaration order, and file counts as equal when both are
				// null.
				if(this.pc == ((Frame)other).pc && symbol.equals(((Frame)other).symbol))
				{
					String f = ((Frame)other).file;
					String f2 = this.file;
					if((f2 == null ? f == null : f2.equals(f)) && offset == ((Frame)other).offset && importance == ((Frame)(other)).importance)
					{
					   return true;	
					}
				}
			}
					
			return false;
	}
	@Override
	public final int hashCode() {
		// Multiply-xor hashing with 1000003 as the multiplier; the first step xors with 0xF4243,
		// which is the same number. Each long is folded to an int by xoring its two halves, a null
		// file contributes 0, and importance is xored in last with no final multiply.
		long l = this.pc;
		int m = (int)(l ^ l >>> 32);
		int xx = 1000003;
		int xxx = (m ^ 0xF4243) * xx;
		int xxxx = (xxx ^ this.symbol.hashCode());
		int xxb = xxxx * xx;
		String temp = this.file;
		int i = 0;
		if(temp != null)
		{
			i = temp.hashCode();
		}
		int y = xxb ^ i;
		int za = xx * y;
		l = this.offset;
		int zb = (za ^ ((int)(l >>> 32 ^ l))) * xx;
		int zc = this.importance ^ zb;
		return zc;
	}
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("Frame{pc=");
		builder.append(this.pc);
		builder.append(", symbol=");
		builder.append(this.symbol);
		builder.append(", file=");
		builder.append(this.file);
		builder.append(", offset=");
		builder.append(this.offset);
		builder.append(", importance=");
		return StringUtils.appendAndBuild(builder,this.importance,"}");
	}
	 public Frame(long l, String s, String q,long l2, int i)
	 {
		 this.pc = l;
		 this.symbol = s;
		 this.file = q;
		 this.offset = l2;
		 this.importance = i;
	 }
}
