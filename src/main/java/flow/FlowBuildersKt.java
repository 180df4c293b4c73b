/*
 * Static entry points that each forward straight to one helper. They create a flow from a producer
 * block, wrap an existing flow, emit everything from a receiving channel into a collector with a
 * resume handle, or close a collector. No state is kept here.
 */
package flow;

import channels.ProducingScope;
import channels.ReceivingChannel;

import core.VoidResult;

import coroutines.ResumeHandle;

import functions.BinaryFunction;

public final class FlowBuildersKt {

    public static final <T> DataFlow<T> createFlow(BinaryFunction<? super ProducingScope<? super T>, ? super ResumeHandle<? super VoidResult>, ?> block) {
        return FlowFactory.fromBlock(block);
    }

    public static final <T> DataFlow<T> wrapFlow(DataFlow<? extends T> source) {
        return FlowWrappers.wrap(source);
    }

    public static final <T> Object emitAll(ValueCollector<? super T> channel, ReceivingChannel<? extends T> channel2, ResumeHandle<? super VoidResult> continuation) {
        return ChannelEmitter.emitAll(channel, channel2, continuation);
    }

    public static final void closeChannel(ValueCollector<?> channel) {
        ChannelClosing.close(channel);
    }
}
