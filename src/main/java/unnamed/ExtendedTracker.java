package unnamed;

public interface ExtendedTracker extends FunctionBase {}
