/*
 * Dispatches incoming Thrift messages to a StatusListener. process reads the message header, and
 * for onStatusChanged it decodes OnStatusChangedArgs and calls the handler without writing any
 * reply. Any other method name gets an UNKNOWN_METHOD exception reply, and a request that fails to
 * decode gets a PROTOCOL_ERROR reply. Each reply carries the request's name and sequence id so the
 * caller can match it.
 */
package app.media.remote;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

public class StatusListenerProcessor<I extends StatusListener> implements TProcessor
{
    private StatusListener handler;
    
    public StatusListenerProcessor(final StatusListener handler) {
        this.handler = handler;
    }
    
    @Override
    public boolean process(final TProtocol inProtocol, final TProtocol outProtocol) throws TException {
        final TMessage message = inProtocol.readMessageBegin();
        final int seqId = message.seqid;
        try {
            if (message.name.equals("onStatusChanged")) {
                final OnStatusChangedArgs onStatusChangedArgs = new OnStatusChangedArgs();
                onStatusChangedArgs.read(inProtocol);
                // The request is fully consumed before the handler runs, so the handler sees
                // completely decoded arguments.
                inProtocol.readMessageEnd();
                this.handler.onStatusChanged(onStatusChangedArgs.deviceUuid, onStatusChangedArgs.status, onStatusChangedArgs.position);
            }
            else {
                // The unknown call's arguments are skipped as one struct so the input is aligned
                // before the error reply is written.
                TProtocolUtil.skip(inProtocol, (byte)12);
                inProtocol.readMessageEnd();
                // Code 1 is TApplicationException.UNKNOWN_METHOD.
                final TApplicationException ex = new TApplicationException(1, "Invalid method name: '" + message.name + "'");
                // message type 3 marks an exception reply
                outProtocol.writeMessageBegin(new TMessage(message.name, (byte)3, message.seqid));
                ex.write(outProtocol);
                outProtocol.writeMessageEnd();
                outProtocol.getTransport().flush();
            }
            return true;
        }
        catch (TProtocolException protocolException) {
            inProtocol.readMessageEnd();
            // Code 7 is TApplicationException.PROTOCOL_ERROR, and returning false reports the
            // failed request to whatever drives the processor.
            final TApplicationException ex2 = new TApplicationException(7, protocolException.getMessage());
            outProtocol.writeMessageBegin(new TMessage(message.name, (byte)3, seqId));
            ex2.write(outProtocol);
            outProtocol.writeMessageEnd();
            outProtocol.getTransport().flush();
            return false;
        }
    }
}
