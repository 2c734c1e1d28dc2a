package dev.simulated_team.simulated.content.blocks.rope;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;

import java.util.UUID;

/** Stand-in for Simulated's rope holder behaviour: the rope it is attached to and the strand it owns. */
public class RopeStrandHolderBehavior extends BlockEntityBehaviour {
    public static final BehaviourType<RopeStrandHolderBehavior> TYPE = new BehaviourType<>("rope_strand_holder");

    private UUID attachedRopeID;
    private boolean strandOwner;
    private ClientRopeStrand ownedClientStrand;

    public RopeStrandHolderBehavior(SmartBlockEntity blockEntity) { super(blockEntity); }

    @Override
    public BehaviourType<?> getType() { return TYPE; }

    public boolean ownsRope() { return strandOwner; }

    public ClientRopeStrand getClientStrand() { return ownedClientStrand; }

    /** The server's strand reaching the client: this holder is attached to it, and owns it when told so. */
    public void receiveClientStrand(ClientRopeStrand strand, boolean owner) {
        attachedRopeID = strand.getUuid();
        strandOwner = owner;
        ownedClientStrand = owner ? strand : null;
    }
}
